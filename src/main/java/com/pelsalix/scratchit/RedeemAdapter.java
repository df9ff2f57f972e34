/*
 * Renders each voucher row as a remotely loaded image with a progress bar. getView builds the
 * image address from the voucher_url string resource, the row's "icon" value and ".png". It passes
 * that address to the shared image loader, which MainActivity configures. The loading callbacks
 * show the progress bar while an image loads and hide it on completion or failure; a failure also
 * shows a toast.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

class RedeemAdapter extends ArrayAdapter<Map<String, String>>
{
    private final LayoutInflater mInflater;
    private final List<Map<String, String>> mData;
    public RedeemAdapter(
            Context context,
            int layoutResourceId,
            List<Map<String, String>> data)
    {
        super(context, layoutResourceId, data);
        this.mData = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the row's views in its tag, so recycled rows skip the lookups; the loading callbacks
     * below reach the progress bar through it.
     */
    class ViewHolder
    {
        ImageView imageViewIcon;
        ProgressBar progressBar;
    }
    /**
     * Inflates the voucher layout only when no recycled view is given; otherwise it takes the
     * holder from the view's tag.
     */
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.voucher_item, parent, false);
            holder.imageViewIcon = convertView.findViewById(R.id.image_view_icon);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // A final copy is needed because convertView is reassigned above and so can't be captured
        // by the listener; the failure toast takes its context from this copy.
        final View finalConvertView = convertView;
        // Example: icon "003" becomes the voucher_url value followed by "003.png". The call is
        // asynchronous and the image is set on imageViewIcon when loading succeeds.
        ImageLoader.getInstance().displayImage(getContext().getString(R.string.voucher_url) + mData.get(position).get("icon") + ".png", holder.imageViewIcon, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                // Each failed row shows its own toast, so one failure cause can produce several
                // toasts while the list is displayed.
                Toast.makeText(finalConvertView.getContext(), "ERROR OCCURED. PLEASE CHECK YOUR INTERNET CONNECTION.", Toast.LENGTH_LONG).show();
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
            }
        });
        return convertView;
    }
}
