/*
 * Lets the user browse the device's photos in a grid, either all together or one album at a time.
 * onCreate loads album buckets from AlbumHelper, merges every bucket's images into one list sorted
 * newest first by date_modified, and puts a synthetic "所有图片" bucket holding that list in front, so
 * entry 0 of contentList is the all-images entry. Tapping the title opens a bottom dialog that
 * lists contentList; picking a row swaps the grid adapter's data and updates the title, and
 * index01, shared with the list adapter, marks the chosen row. A successful result from the grid's
 * selection screen is passed back to this activity's caller.
 */
package talbevan.cn.mine.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.PhotoGridAdapter;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.glide.GlideHelper;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.ljphoto.AlbumHelper;
import talbevan.cn.mine.ljphoto.ImageBucket;
import talbevan.cn.mine.ljphoto.ImageItem;
import talbevan.cn.mine.utils.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener, IHandlerCallback {
    private GridView gridview;
    private TextView all;
    private LinearLayout mmxguide;
    private ListView listview;
    private List<ImageItem> dataListAll;
    private List<ImageItem> dataList;
    private PhotoGridAdapter adapter;
    private AlbumHelper helper;
    private List<ImageBucket> contentList;
    private List<ImageItem> sortDataList;
    private ListViewAdapter ladapter;
    /**
     * Position in contentList of the album currently shown. Both the dialog click handler and
     * ListViewAdapter.setData write it, and getView reads it to draw the selection mark; the
     * default 0 is the all-images entry.
     */
    public int index01 = 0;
    private Dialog menuDialog;
    private List<ImageItem> dataItems;
    /**
     * Read from the "type" intent extra and handed to PhotoGridAdapter; stays 0 when the intent
     * carries no extras.
     */
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gridview);

        // getInt returns 0 when extras exist but the "type" key is absent.
        if (getIntent().getExtras() != null){
            type = getIntent().getExtras().getInt("type") ;
        }
        initUI();
        helper = AlbumHelper.getHelper();
        helper.init(PhotoListActivity.this);
        // 获取图片信息
        contentList = helper.getImagesBucketList(true);
        // 全部图片reverse到前面
        Collections.reverse(contentList);
        // 所有图片
        dataListAll = new ArrayList<>();
        dataList = new ArrayList<>();
        sortDataList = new ArrayList<>();
        // 根据时间排序倒序
        for (int i = 0; i < contentList.size(); i++) {// 先将所有图片放入ＬＩＳＴ
            // Each bucket's imageList is reversed in place, so the bucket objects shown later in
            // the album dialog keep this reversed order.
            List<ImageItem> imagel = contentList.get(i).imageList;
            Collections.reverse(imagel);
            dataList.addAll(imagel);
        }

        // sortDataList now refers to the same list object as dataList, so the sort below reorders
        // dataList too.
        sortDataList = dataList;
        // Compares rhs to lhs, which gives descending date_modified: items dated 5, 9, 7 come out
        // as 9, 7, 5.
        Collections.sort(sortDataList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                return rhs.date_modified.compareTo(lhs.date_modified);
            }
        });
        // dataListAll receives its own copy of the sorted entries; both the grid and the synthetic
        // bucket use this copy.
        dataListAll.addAll(sortDataList);

        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = "所有图片";
        bucket.imageList = dataListAll;
        bucket.count = bucket.imageList.size();
        // Inserted at index 0 after the real buckets were read, so real albums take positions 1
        // and up. With albums of 3 and 2 images, contentList has 3 entries and entry 0 counts 5.
        contentList.add(0, bucket);
        // 图片adapter
        adapter = new PhotoGridAdapter(PhotoListActivity.this, dataListAll);
        adapter.setType(type);
        gridview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid with its current data each time the activity comes back to the
        // foreground.
        adapter.notifyDataSetChanged();
    }
    private void initUI(){
        all=(TextView)findViewById(R.id.all);
        all.setOnClickListener(this);
        gridview = (GridView) findViewById(R.id.gridview);
        mmxguide = (LinearLayout)findViewById(R.id.mmxguide);
        mmxguide.setOnClickListener(this);
        // mmxguide is registered as a click target but hidden, and onClick has no case for its id.
        mmxguide.setVisibility(View.GONE);
    }
    /**
     * Builds a new dialog on each call, anchored to the bottom of the screen, that lists every
     * entry of contentList.
     */
    private void showList(){
        View view_list = getLayoutInflater().inflate(R.layout.share_dialog,null);
        listview = (ListView) view_list.findViewById(R.id.listview);
        ladapter = new ListViewAdapter(contentList);
        // The list adapter uses the date-sorted list to pick the thumbnail for the all-images row.
        ladapter.setDataList(sortDataList);
        listview.setAdapter(ladapter);
        menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        menuDialog.setContentView(view_list, new ViewGroup.LayoutParams(F.SCREENWIDTH,ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        view_list.setMinimumWidth(10000);

        menuDialog.onWindowAttributesChanged(wl);
        menuDialog.setCancelable(true);
        menuDialog.setContentView(view_list);
        menuDialog.onWindowAttributesChanged(wl);
        menuDialog.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions match contentList indexes one to one, because the list adapter is
                // built on contentList.
                index01 = position;
                ladapter.setData(index01);
                if (position == 0) {
                    all.setText("所有图片");
                    adapter.setData(dataListAll);
                } else {
                    // A fresh list is filled from the chosen bucket, so the grid adapter holds a
                    // copy rather than the bucket's own imageList.
                    dataItems = new ArrayList<>();
                    ImageItem item = new ImageItem();
                    dataItems.addAll(contentList.get(position).imageList);
                    adapter.setData(dataItems);
                    all.setText(contentList.get(position).bucketName);
                }
                menuDialog.dismiss();
            }
        });
    }
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all:
                // A size above 1 means at least one real album exists besides the synthetic entry
                // at 0. Otherwise a "no pictures" toast is shown.
                if (contentList != null && contentList.size() > 1) {
                    showList();
                }else{
                    Toast.makeText(PhotoListActivity.this ,"图库里没有图片!",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to PhotoGridAdapter's SELECT_PHOTO_BACK request closes this
        // screen, passing RESULT_OK on to the caller; any other result leaves it open.
        if (requestCode == PhotoGridAdapter.SELECT_PHOTO_BACK && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * Supplies the album rows of the dialog, each with a thumbnail, name, image count and
     * selection mark.
     */
    private class ListViewAdapter extends BaseAdapter {
        LayoutInflater layoutinflater;
        List<ImageBucket> mList;
        List<ImageItem> datalist;

        public ListViewAdapter(List<ImageBucket> mListPort) {
            layoutinflater = LayoutInflater.from(PhotoListActivity.this);
            mList = mListPort;
        }


        public void setDataList(List<ImageItem> datalist) {
            this.datalist = datalist;
        }

        /**
         * Writes the outer index01 and redraws the rows so the selection mark moves.
         */
        public void setData(int index) {
            index01 = index;
            notifyDataSetChanged();
        }


        public int getCount() {
            return (mList == null || mList.isEmpty()) ? 0 : mList.size();
        }

        public Object getItem(int position) {

            return mList.get(position);

        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder = null;
            // Row views are inflated only when no recycled view is offered; the holder kept in the
            // tag saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.item_photo_listview,parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.titile = (TextView) convertView.findViewById(R.id.title);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                holder.selected = (ImageView) convertView.findViewById(R.id.selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 为ListView配置数据
            if (mList != null && position < mList.size()) {

                // Row 0 takes its thumbnail from datalist's first item, which is the newest image
                // after sorting, rather than from a bucket list. It loads only when contentList
                // has at least two entries.
                if (position == 0) {
                    if (mList.get(position).imageList.size() != 0) {
                        if(mList.size()<2){
                            Toast.makeText(PhotoListActivity.this,"图库里没有图片.",Toast.LENGTH_SHORT).show();
                        }else{
                            GlideHelper.displayDefault(holder.icon,"file://" + datalist.get(0).getImagePath(),R.mipmap.channel_default_icon);

                        }
                    }
                    holder.titile.setText(mList.get(position).bucketName);
                    // The count is shown as the size followed by 张, e.g. "5张".
                    holder.num.setText(mList.get(position).imageList.size() + "张");
                } else {
                    if (mList.get(position).imageList.size() > 0){
                        GlideHelper.displayDefault(holder.icon,"file://" + mList.get(position).imageList.get(0).getImagePath(),R.mipmap.channel_default_icon);
                    }
                    holder.titile.setText(mList.get(position).bucketName);
                    holder.num.setText(mList.get(position).imageList.size() + "张");
                    F.out("position = " + position + "imageList.size = "+mList.get(position).imageList.size());
                }
                // Both branches set visibility because recycled rows keep the previous row's
                // state; the selected row also rewrites the title text.
                if (position == index01) {// 选中项：更新标题并显示选中标记
                    all.setText(mList.get(position).bucketName);
                    holder.selected.setVisibility(View.VISIBLE);
                } else
                    holder.selected.setVisibility(View.GONE);


            }

            return convertView;
        }


        public class ViewHolder {
            ImageView icon;
            TextView titile;
            TextView num;
            ImageView selected;

        }
    }

}
