// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): GPUImageView, an OpenGL view
// that renders a picture through a filter. A renderer is not rebuilt: this plain ImageView shows the picture
// with the filter applied on the CPU, again on each requestRender().
package bsoft.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;

public class GPUImageView extends ImageView {
    private Bitmap image;
    private ImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        requestRender();
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        if (image != null) {
            setImageBitmap(filter == null ? image : filter.apply(image));
        }
    }
}
