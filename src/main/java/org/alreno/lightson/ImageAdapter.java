/*
 * Supplies GridView cells for a Lights grid, one ImageView per light, and maps each light's state
 * to a drawable resource id. getItemId holds the full mapping and is also what callers use to
 * refresh a cell's image after a light changes. getItem covers only the plain on, off and none
 * states.
 */
package org.alreno.lightson;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private Lights mLights;
    private int mWidth;
    private int mHeight;

    /**
     * Width and height are the pixel size given to every cell's layout params.
     */
    public ImageAdapter(Context c, Lights lights, int width, int height) {
        mLights = lights;
        mContext = c;
        mWidth = width;
        mHeight = height;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(3, 3, 3, 3);
            // The image is chosen only when a new view is created; a recycled convertView is
            // returned as it is.
            imageView.setImageResource((int) getItemId(position));
        } else {
            imageView = (ImageView) convertView;
        }

        return imageView;
    }

    /**
     * @return the number of the lights (x*y)
     */
    public int getCount() {
        return mLights.getLength();
    }

    /**
     * Returns null for every hint or lighted state, since only OFF, ON and NONE are mapped here.
     */
    public Object getItem(int position) {
        Integer result = null;

        Light light = mLights.getLightAt(position);
        switch (light.getState()) {
        case OFF:
            result = R.drawable.off;
            break;

        case ON:
            result = R.drawable.on;
            break;

        case NONE:
            result = R.drawable.none;
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * Uses the drawable resource id as the item id, covering all nine listed states; any other
     * state yields 0.
     */
    public long getItemId(int position) {
        long result = 0;
        Light light = mLights.getLightAt(position);
        switch (light.getState()) {
        case OFF:
            result = R.drawable.off;
            break;

        case ON:
            result = R.drawable.on;
            break;

        case NONE:
            result = R.drawable.none;
            break;

        case OFF_H:
            result = R.drawable.off_hint;
            break;

        case OFF_LIGHTED:
            result = R.drawable.off_lighted;
            break;

        case OFF_LIGHTED_H:
            result = R.drawable.off_lighted_hint;
            break;

        case ON_H:
            result = R.drawable.on_hint;
            break;

        case ON_LIGHTED:
            result = R.drawable.on_lighted;
            break;

        case ON_LIGHTED_H:
            result = R.drawable.on_lighted_hint;
            break;
        default:
            break;
        }
        return result;
    }

    public Light getLight(int position) {
        return mLights.getLightAt(position);
    }
}
