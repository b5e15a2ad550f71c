/*
 * Shows one picker grid that holds either friend avatars (type 0) or pictures and materials (any
 * other type), and reports taps to MakeComicActivity. setData fills one of two sources, and
 * binding and clicks read the source chosen by type. Each entry's isClick flag drives its
 * checkmark. Each itemView carries its holder as a tag and each checkmark carries its position,
 * which onClick reads to find the item. Type 1 picks a background, type 0 picks a friend figure or
 * opens the friend list, and other types add a material view.
 */
package talbevan.cn.mine.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.activities.MakeComicActivity;
import talbevan.cn.mine.glide.GlideHelper;
import talbevan.cn.mine.models.FriendList;
import talbevan.cn.mine.models.FriendListItem;
import talbevan.cn.mine.models.Material;
import talbevan.cn.mine.models.PicsList;
import talbevan.cn.mine.utils.ToastUtils;

public class MaterialAdapter extends RecyclerSectionAdapter implements View.OnClickListener{
    /**
     * Last tapped holder, used to hide its checkmark at once. onBindViewHolder uses a local of the
     * same name, so only onClick changes this field.
     */
    private MaterialAdatperHolder mHolder;
    private PicsList picsList;
    private FriendList friendList;
    private int type;
    private final Activity activity;

    public MaterialAdapter(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    /**
     * Neither setData clears the other source, so once picsList is set the count follows it even
     * in type 0.
     */
    public void setData(FriendList friendList,int type) {
        this.friendList = friendList;
        this.type = type;
        notifyDataSetChanged();
    }
    public void setData(PicsList picsList,int type) {
        this.picsList = picsList;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.adapter_material, parent, false);
        MaterialAdapter.MaterialAdatperHolder holder = new MaterialAdapter.MaterialAdatperHolder(view);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        return null;
    }

    @Override
    public int getContentItemCount() {
        // picsList wins when both sources are set.
        return picsList != null ? picsList.data.material.size() : friendList != null ? friendList.data.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MaterialAdatperHolder mHolder = (MaterialAdatperHolder) holder;
        // Any non-zero type reads picsList, so picsList must be set for those types.
        if(type!=0){
            Material material = picsList.data.material.get(position);
            GlideHelper.displayDefault(mHolder.mpic,material.data_thumbnail,0);
            mHolder.mpic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mHolder.mTextView.setText(material.extension.name);

            // unlock and locked are numeric strings. The lock overlay hides when unlock is at
            // least locked, e.g. unlock "3" with locked "2" hides it, while locked "5" shows it.
            if(Integer.valueOf(picsList.data.unlock) >=Integer.valueOf(material.locked)){
                mHolder.rlLock.setVisibility(View.GONE);
            }else{
                mHolder.rlLock.setVisibility(View.VISIBLE);
            }

            if(!material.isClick){
                mHolder.imgBgConfire.setVisibility(View.GONE);
            }else{
                mHolder.imgBgConfire.setVisibility(View.VISIBLE);
            }

        }else{
            FriendListItem friendListItem = friendList.data.get(position);
            mHolder.mpic.setScaleType(ImageView.ScaleType.FIT_XY);
            // The last cell is always the upload tile, whatever friend entry sits at that
            // position.
            if(position == getContentItemCount()-1){
                GlideHelper.displayDefault(mHolder.mpic,"",R.mipmap.icon_upload, R.mipmap.icon_upload);
            }else{
                // Without a body image, two fixed nicknames get built-in heads and everyone else
                // gets a blank head. With a body image, the head image URL is loaded.
                if(friendListItem.body_img_url==null){
                    if(friendListItem.nickname.equals("杰克")){
                        GlideHelper.displayDefault(mHolder.mpic,"",R.mipmap.head_m, R.mipmap.head_m);
                    }else if(friendListItem.nickname.equals("萝丝")){
                        GlideHelper.displayDefault(mHolder.mpic,"",R.mipmap.head_f, R.mipmap.head_f);
                    }else{
                        GlideHelper.displayDefault(mHolder.mpic,"",R.mipmap.icon_none_head, R.mipmap.icon_none_head);
                    }
                }else{
                    GlideHelper.displayDefault(mHolder.mpic,friendListItem.head_img_url,R.mipmap.icon_none_head, R.mipmap.icon_none_head);
                }
            }
            mHolder.mTextView.setText(friendListItem.nickname);
            if(!friendListItem.isClick){
                mHolder.imgBgConfire.setVisibility(View.GONE);
            }else{
                mHolder.imgBgConfire.setVisibility(View.VISIBLE);
            }
        }
        // onClick reads both tags back: the holder from the itemView, then the position from its
        // checkmark.
        mHolder.imgBgConfire.setTag(position);
        mHolder.itemView.setTag(mHolder);
    }

    @Override
    public void onClick(View v) {
        Material material = null;
        FriendListItem friendListItem = null;
        // A view without a tag changes nothing, but the list is still refreshed below.
        if(v.getTag()!=null){
            if (mHolder != null) {
                // Hides the previous checkmark right away, before the full refresh.
                mHolder.imgBgConfire.setVisibility(View.GONE);
            }
            mHolder = (MaterialAdatperHolder) v.getTag();
            int position = (int)mHolder.imgBgConfire.getTag();
            if(type!=0){
                material = picsList.data.material.get((int) mHolder.imgBgConfire.getTag());
            }else{
                 friendListItem = friendList.data.get((int) mHolder.imgBgConfire.getTag());
            }
            if(type==1){
                // Locked materials only show a message. Unlocked ones set the background and
                // foreground, become the only selected entry and bring back the bottom bar.
                if (Integer.valueOf(picsList.data.unlock) >= Integer.valueOf(material.locked)) {
                    ((MakeComicActivity)mContext).setBackGround(material.data,material.data_foreground);
                    resetData(picsList,friendList);
                    material.isClick = true;
                    ((MakeComicActivity)mContext).showBottomBar();
                } else {
                    ToastUtils.show("添加好友后可解锁");
                }
            }else if(type == 0){
                // On a non-last cell, a body image becomes a sticker (flagged when it is the first
                // cell), one of the two fixed nicknames becomes an NPC, and anyone else only gets
                // a message. The last cell opens the friend list.
                if(position != getContentItemCount()-1) {
                    if(friendListItem.body_img_url!=null){
                        ((MakeComicActivity)mContext).selectedStickerItem(friendListItem.body_img_url,position == 0);
                        ((MakeComicActivity)mContext).hideBtns();
                    }else{
                        if(friendListItem.nickname.equals("杰克")||friendListItem.nickname.equals("萝丝")){
                            ((MakeComicActivity)mContext).selectedNPC(friendListItem.nickname);
                        }else{
                            ToastUtils.show("该用户还没创建形象");
                        }
                    }
                }else{
                    ((MakeComicActivity)mContext).showFriendList(true);
                }

                resetData(picsList,friendList);
                // The upload tile is never left selected; any other tapped friend is.
                if(type == 0 && position == getContentItemCount()-1){
                    friendListItem.isClick = false;
                }else{
                    friendListItem.isClick = true;
                }
                ((MakeComicActivity)mContext).showBottomBar();
            }else{
                ((MakeComicActivity)mContext).hideBtns();
                ((MakeComicActivity)mContext).addMaterialView(null,material.extension,2);
                ((MakeComicActivity)mContext).showBottomBar();
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Clears the flags of picsList when it is set, otherwise those of friendList, matching the
     * source that the count uses.
     */
    private void resetData(PicsList picsList,FriendList friendList){

        if(picsList!=null){
            for(Material material:picsList.data.material){
                material.isClick = false;
            }
        }else{
            for(FriendListItem friendListItem:friendList.data){
                friendListItem.isClick = false;
            }
        }

    }

    class MaterialAdatperHolder extends RecyclerView.ViewHolder {
        ImageView mpic;
        TextView mTextView;
        RelativeLayout rlLock;
        ImageView imgBgConfire;

        public MaterialAdatperHolder(View itemView) {
            super(itemView);
            mpic= (ImageView) itemView.findViewById(R.id.img_pic);
            mTextView= (TextView) itemView.findViewById(R.id.tv_dis);
            rlLock = (RelativeLayout)itemView.findViewById(R.id.rl_lock);
            imgBgConfire = (ImageView)itemView.findViewById(R.id.img_bg_confire);
        }
    }
}
