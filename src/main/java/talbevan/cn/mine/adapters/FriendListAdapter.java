/*
 * Lists friends or incoming friend requests, each with an avatar, a ring coloured by sex, a name
 * and an action icon, and forwards taps to MakeComicActivity. setData swaps in the list and a
 * mode. Type 2 shows request rows whose tap accepts the request; any other type shows ID rows
 * whose tap sends an add request. The context must be a MakeComicActivity, because onClick casts
 * it.
 */
package talbevan.cn.mine.adapters;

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
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerSectionAdapter implements View.OnClickListener {
    /**
     * Replaced by reference in setData; getData hands out this same list.
     */
    private List<FriendListItem> friendList = new ArrayList<>();
    /**
     * Mode flag: 2 means pending requests, any other value means ordinary friend results.
     */
    private int type;

    public FriendListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setData(FriendList list, int type) {
        this.friendList = list.data;
        this.type = type;
        notifyDataSetChanged();
    }

    public List<FriendListItem> getData() {
        return friendList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.adapter_friendlist, parent, false);
        FriendListAdapter.FriendListHolder holder = new FriendListAdapter.FriendListHolder(view);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        return null;
    }

    @Override
    public int getContentItemCount() {
        return friendList != null ? friendList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendListAdapter.FriendListHolder friendListHolder = (FriendListAdapter.FriendListHolder) holder;
        FriendListItem item = friendList.get(position);
        // With no URL, an empty string is passed, so the default head resource is shown instead.
        if (item.head_img_url != null && !item.head_img_url.isEmpty()) {
            GlideHelper.displayCircleImageView(friendListHolder.imgHead, item.head_img_url, R.mipmap.icon_default_head
                    , R.mipmap.icon_default_head);
        } else {
            GlideHelper.displayCircleImageView(friendListHolder.imgHead, "", R.mipmap.icon_default_head
                    , R.mipmap.icon_default_head);
        }
        // A missing sex counts as "1" and gets the male ring; any other value gets the female
        // ring.
        if (item.sex == null || item.sex.equals("1")) {
            friendListHolder.headRing.setBackgroundResource(R.mipmap.male_ring);
        } else {
            friendListHolder.headRing.setBackgroundResource(R.mipmap.female_ring);
        }
        friendListHolder.tvName.setText(item.nickname);
        // Request rows show a fixed prompt instead of the ID, plus an agree icon.
        if (type == 2) {
            friendListHolder.tvId.setText("希望成为你的好友");
            friendListHolder.imgConfire.setBackgroundResource(R.mipmap.icon_agree_friend);
        } else {
            friendListHolder.tvId.setText("ID:"+ item.friend_id);
            // is_friend "0" shows the add icon and any other value shows the already-friends icon.
            // is_friend must be non-null in this branch.
            if (item.is_friend.equals("0")) {
                friendListHolder.imgConfire.setBackgroundResource(R.mipmap.icon_add_friend);
            } else {
                friendListHolder.imgConfire.setBackgroundResource(R.mipmap.icon_frined_exist);
            }
        }
        // onClick reads this position back to find the item and passes it on to the activity.
        friendListHolder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        FriendListItem item = friendList.get((int)v.getTag());
        // Tapping one's own entry only shows a message and sends no request.
        if (item.friend_id.equals(SPF.getUserId())) {
            ToastUtils.show("不能添加自己为好友");
        } else {
            if (type == 2) {
                ((MakeComicActivity)mContext).requestAgreeFriend(item.friend_id, (int)v.getTag());
            } else {
                ((MakeComicActivity)mContext).requestAddFriend(item.friend_id, (int)v.getTag());
            }
        }
    }

    class FriendListHolder extends RecyclerView.ViewHolder {
        ImageView imgHead;
        RelativeLayout headRing;
        TextView tvName;
        TextView tvId;
        ImageView imgConfire;

        public FriendListHolder(View itemView) {
            super(itemView);
            imgHead= (ImageView) itemView.findViewById(R.id.img_head);
            headRing= (RelativeLayout) itemView.findViewById(R.id.head_ring);
            tvName= (TextView) itemView.findViewById(R.id.tv_name);
            tvId= (TextView) itemView.findViewById(R.id.tv_id);
            imgConfire = (ImageView)itemView.findViewById(R.id.img_confire);
        }
    }
}
