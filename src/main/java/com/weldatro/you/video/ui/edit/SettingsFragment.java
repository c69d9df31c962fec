/*
 * Shows the app's preference screen from R.xml.setting_layout and keeps the summaries in step with
 * stored values. initPreferences, run from onViewCreated, attaches this fragment as click listener
 * to every preference, fills the summaries for quality, output folder and encoder, and builds the
 * language list. Between onResume and onPause the fragment also listens for shared preference
 * changes: encoder and quality keys refresh their summaries, and a language change restarts the
 * activity. Clicks open store pages, a contributor dialog, or a directory chooser whose pick is
 * saved under "video_path".
 */
package com.weldatro.you.video.ui.edit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.custom.video.ContributorDialog;
import com.weldatro.you.video.util.DimensionUtils;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.PreferenceUtils;

import java.util.Locale;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {


    /**
     * Opens this app's store page through the store app's scheme. If no activity handles it, the
     * ActivityNotFoundException is caught and the web store page is opened instead. The flags keep
     * the page out of history and in its own document task.
     */
    public static void openMarketPage(Context context) {
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are inflated here, before onViewCreated, because initPreferences looks them
        // up by key.
        addPreferencesFromResource(R.xml.setting_layout);
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume registers the change listener, so the language value that
        // populateLanguageList writes does not reach the restart branch.
        initPreferences();
        setupToolbar();
    }

    private void initPreferences() {
        setClickListeners(this);
        ListPreference quality = (ListPreference) findPreference("video_quality");
        quality.setSummary(quality.getValue() + "%%");
        final Preference path = findPreference("video_path");
        // The default folder comes from DurationFormatter, and the summary shows the stored path,
        // or that default when none is stored.
        String defaultPath = DurationFormatter.getDefaultVideoPath();
        path.setDefaultValue(defaultPath);
        path.setSummary(path.getSharedPreferences().getString(
                path.getKey(), defaultPath));
        populateLanguageList();

        ListPreference listPreference = (ListPreference) findPreference("encoder_mode");
        // getEntry gives the readable label for the stored value, not the value itself.
        listPreference.setSummary(listPreference.getEntry());
    }

    private void setupToolbar() {
        // Requires VideoFunActivity as the host, the same cast that ReverseVideoFragment makes.
        Toolbar toolbar = ((VideoFunActivity) getActivity()).getToolbar();
        toolbar.setTitle(R.string.setting);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(DimensionUtils.dpToPx(getActivity(), 4));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits change callbacks to the time the
        // screen is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    private void setClickListeners(Preference.OnPreferenceClickListener clickListener) {
        // Walks two levels. Every top-level item is cast to PreferenceCategory, so the XML must
        // hold only categories at the top, and each child of a category gets the listener.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().getPreference(i);
            for (int j = 0; j < category.getPreferenceCount(); ++j) {
                Preference preference = category.getPreference(j);
                preference.setOnPreferenceClickListener(clickListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys without a case, such as "video_path", fall through, and their summaries are set
        // elsewhere, for example in the directory chooser callback.
        switch (key) {

            case "encoder_mode":
                ListPreference listPreference = (ListPreference) findPreference(key);
                listPreference.setSummary(listPreference.getEntry());
                break;
            case "video_quality":
            case "audio_quality":
                Log.d("AAAAA", "vao");
                ListPreference quality = (ListPreference) findPreference(key);
                quality.setSummary(quality.getValue() + "%%");
                break;
            case "bsoft_language":
                // Restart the activity so the new language is applied
                getActivity().finish();
                startActivity(getActivity().getIntent());
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        switch (preference.getKey()) {
            case "more_app":
                openPublisherPage(getActivity());
                break;
            case "contributor_key":
                ContributorDialog contributorDialog = new ContributorDialog();
                contributorDialog.show(getActivity().getFragmentManager(), null);
                break;
            case "feedback_key":
                openMarketPage(getActivity());

                break;
            case "video_path":
                // The new-folder name starts empty and the user may edit it.
                final DirectoryChooserFragment directoryChooser = DirectoryChooserFragment.newInstance(DirectoryChooserConfig
                        .builder().newDirectoryName("").allowNewDirectoryNameModification(true).build());
                directoryChooser.setDirectoryChooserListener(new DirectoryChooserFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onSelectDirectory(@NonNull String path) {
                        // Saved through PreferenceUtils. onSharedPreferenceChanged has no case for
                        // this key, so the summary is set here directly.
                        PreferenceUtils.setString(getActivity(),
                                "video_path", path);
                        preference.setSummary(path);
                        directoryChooser.dismiss();
                    }

                    @Override
                    public void onCancelChooser() {
                        // Both outcomes dismiss the chooser.
                        directoryChooser.dismiss();
                    }
                });
                // Shown with this fragment's own FragmentManager, while the contributor dialog
                // uses the activity's.
                directoryChooser.show(getFragmentManager(), null);
                break;

        }
        return false;
    }

    private void openPublisherPage(Context context) {
        try {
            // The same store-app-then-web fallback as openMarketPage, here running a publisher
            // search.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:ExampleDev")));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:ExampleDev")));
        }
    }


    private void populateLanguageList() {
        try {
            // Null when no language has been chosen yet, which selects the device language below.
            String savedCode = getPreferenceScreen().getSharedPreferences().
                    getString("bsoft_language", null);
            String[] array = getResources().getStringArray(R.array.entries_list_language);
            String[] list = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                // Each array item is a language code. getDisplayLanguage names it in the default
                // locale for the visible entry, while the code stays the stored value.
                Locale l = new Locale(array[i]);
                list[i] = l.getDisplayLanguage();
            }
            ListPreference languageList = (ListPreference) this.findPreference("bsoft_language");
            languageList.setEntries(list);
            languageList.setEntryValues(array);
            String code = savedCode != null ? savedCode : Locale.getDefault().getLanguage();
            // An unknown code gives -1 and falls back to the first entry. For example, with codes
            // {"en","fr"} a device language of "fr" gives position 1, and "de" gives position 0.
            int position = languageList.findIndexOfValue(code);
            position = position != -1 ? position : 0;
            Locale dLocal = new Locale(array[position]);
            // setValueIndex stores the chosen code, so a first run saves the fallback as the
            // language.
            languageList.setValueIndex(position);
            languageList.setSummary(dLocal.getDisplayLanguage());
        } catch (Exception e) {
            // Any failure leaves the list as declared in the XML and is only printed.
            e.printStackTrace();
        }
    }

}
