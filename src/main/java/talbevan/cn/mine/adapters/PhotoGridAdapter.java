package talbevan.cn.mine.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.activities.Crop3Activity;
import talbevan.cn.mine.glide.GlideHelper;
import talbevan.cn.mine.ljphoto.ImageItem;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private Activity mContext;
    private List<ImageItem> mPhotoInfoList;
    private LayoutInflater mInflater;
    /**
     * Request code passed to startActivityForResult; the host Activity's onActivityResult sees it
     * when Crop3Activity finishes.
     */
    public static final int SELECT_PHOTO_BACK = 6553;

    public PhotoGridAdapter(Activity context, List<ImageItem> photoInfoList) {
        mContext = context;
        mPhotoInfoList = photoInfoList;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<ImageItem> photoInfoList) {
        mPhotoInfoList = photoInfoList;
        notifyDataSetChanged();
    }

    /**
     * Read inside the click listener when a tap happens, not when the cell is bound, so a later
     * setType also changes what already-bound cells send.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero items, so the grid shows nothing rather than failing
        // before setData is called.
        int count = 0;
        if (mPhotoInfoList != null && !mPhotoInfoList.isEmpty()) {
            count = mPhotoInfoList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a fresh view is inflated and given a ViewHolder in its tag; recycled views reuse
        // the stored ImageView and skip findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_photo, null);
            mViewHolder.image = (ImageView) convertView
                    .findViewById(R.id.imageView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = mPhotoInfoList.get(position);
        GlideHelper.displayDefault(mViewHolder.image, "file://" + item.getImagePath(), R.mipmap.channel_default_icon);

        final int pos = position;
        // A new listener is set on every bind, replacing the one from the view's previous
        // position, so a recycled cell opens the item now shown in it.
        mViewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent photoListIntent = new Intent();
                Bundle bundle = new Bundle();
                // The path is read from whichever list is current when the tap happens.
                bundle.putString("Uri", mPhotoInfoList.get(pos).getImagePath());
                bundle.putInt("type", type);
                photoListIntent.putExtras(bundle);
                photoListIntent.setClass(mContext, Crop3Activity.class);
                mContext.startActivityForResult(photoListIntent, SELECT_PHOTO_BACK);
            }
        });

        return convertView;
    }

}
