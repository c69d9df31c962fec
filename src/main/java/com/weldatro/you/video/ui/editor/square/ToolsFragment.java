/*
 * Offers four tool buttons (flare, adjust, noise and texture) and turns a tap on each into the
 * matching OnToolListener call. The listener is set once through newInstance. onViewCreated wires
 * all four images to this fragment's single onClick, which dispatches on the view id.
 */
package com.weldatro.you.video.ui.editor.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;

public class ToolsFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives every button tap; if it is null, taps are ignored.
     */
    private ToolsFragment.OnToolListener listener;

    public static ToolsFragment newInstance(ToolsFragment.OnToolListener listener) {

        ToolsFragment fragment = new ToolsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButtons();
    }


    /**
     * Needs the inflated view, so it is called from onViewCreated; all four images share this
     * fragment as their click handler.
     */
    private void initButtons() {
        getView().findViewById(R.id.img_sflare).setOnClickListener(this);
        getView().findViewById(R.id.img_sadjust).setOnClickListener(this);
        getView().findViewById(R.id.img_tools_noise).setOnClickListener(this);
        getView().findViewById(R.id.img_tools_texture).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each of the four ids maps to exactly one listener method; a click from any other view
        // falls to default and is dropped.
        switch (v.getId()) {
            case R.id.img_sflare:
                if (listener != null)
                    listener.onFlareClick();
                break;
            case R.id.img_sadjust:
                if (listener != null)
                    listener.onAdjustClick();
                break;
            case R.id.img_tools_noise:
                if (listener != null)
                    listener.onNoiseClick();
                break;
            case R.id.img_tools_texture:
                if (listener != null)
                    listener.onTextureClick();
                break;
            default:
                break;
        }
    }


    /**
     * Implemented by the host; none of the methods take arguments, so the host learns only which
     * button was tapped.
     */
    public interface OnToolListener {
        void onFlareClick();

        void onAdjustClick();

        void onNoiseClick();

        void onTextureClick();
    }

}
