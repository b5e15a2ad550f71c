/*
 * Shows one kind of material in a horizontal grid: pictures for type BACKGROUND or PAPAW, or a
 * friend list for MAN. setFunctionNum must be called before the view is built, since
 * initFragmentView reads the index once to choose the type code and row count, attaches a
 * MaterialAdapter and issues the first request. requestData asks ServiceHttpHelper for pictures or
 * for friends depending on type, and the BaseHandler passes the reply to handleMessage. A friend
 * reply is wrapped with local entries before it reaches the adapter. Failures and empty replies go
 * to showEmpty.
 */
package talbevan.cn.mine.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.MaterialAdapter;
import talbevan.cn.mine.application.BaseFragment;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.FriendList;
import talbevan.cn.mine.models.FriendListItem;
import talbevan.cn.mine.models.PicsList;
import talbevan.cn.mine.utils.SPF;

import java.util.ArrayList;
import java.util.List;

public class MaterialFragment extends BaseFragment implements IHandlerCallback {

    private ViewGroup mRootView;
    private RecyclerView mRecyclerView;
    private MaterialAdapter mAdapter;
    /**
     * Type codes; MAN is "0", and all three pass through Integer.valueOf to become the adapter's
     * numeric type.
     */
    public static final String BACKGROUND = "1";
    public static final String MAN = "0";
    public static final String PAPAW = "2";
    /**
     * Page size for both picture and friend requests.
     */
    private static int LIMIT = 20;
    private int functionNum;
    private BaseHandler mHandler;
    private String type;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_material, container, false);
        initFragmentView();
        return mRootView;
    }

    private void initFragmentView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.grid_recycler);
        // With a horizontal GridLayoutManager the span count is the number of rows: one by
        // default, two for PAPAW.
        int num = 1;
        // Any other functionNum leaves type null, which requestData treats as the friend case.
        switch (functionNum) {
            case 0:
                type = BACKGROUND;
                break;
            case 1:
                type = MAN;
                break;
            case 2:
                type = PAPAW;
                num = 2;
                break;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), num);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new MaterialAdapter(getContext(), getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mHandler = new BaseHandler(this);
        requestData();
    }

    public void requestData() {
        // == works here because type is only ever assigned one of these constant objects.
        if (type == BACKGROUND || type == PAPAW) {
            // Both kinds of request start at 0 and ask for LIMIT items.
            ServiceHttpHelper.requestGetPics(mHandler, 0, LIMIT, type);
        } else {
            ServiceHttpHelper.requestFriend(mHandler, 0, LIMIT, "1", null);
        }
    }

    /**
     * Call before the view is created; initFragmentView reads it once.
     */
    public void setFunctionNum(int functionNum) {
        this.functionNum = functionNum;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HandlerParamsConfig.HANDLER_PICS_SUCCESS:
                PicsList picsList = (PicsList) msg.obj;
                // A null reply, or one whose material list is empty, shows the empty state instead
                // of updating the adapter.
                if (picsList == null || picsList.data.material.size() == 0) {
                    showEmpty();
                } else {
                    // The string type becomes the adapter's number; for example, "2" becomes 2 for
                    // PAPAW.
                    mAdapter.setData(picsList, Integer.valueOf(type));
                }
                break;
            case HandlerParamsConfig.HANDLER_FRIEND_SUCCESS:
                final FriendList friendList = (FriendList) msg.obj;
                if (friendList == null || friendList.data == null) {
                    showEmpty();
                } else {
                    FriendListItem item = new FriendListItem();
                    FriendListItem addFriend = new FriendListItem();
                    FriendListItem itemMan = new FriendListItem();
                    FriendListItem itemWoman = new FriendListItem();
                    // Builds the list shown in this order: the user's own entry with head and body
                    // image paths from SPF, two entries with fixed nicknames, the server's friends
                    // in order, then an add-friend entry. With 3 friends that gives 7 items, with
                    // the add-friend entry at index 6.
                    List<FriendListItem> data1 = new ArrayList<FriendListItem>();
                    item.nickname = "我自己";
                    item.head_img_url = SPF.getheadPath();
                    item.body_img_url = SPF.getBodyPath();
                    itemMan.nickname = "杰克";
                    itemWoman.nickname = "萝丝";
                    addFriend.nickname = "添加好友";
                    data1.add(item);
                    data1.add(itemMan);
                    data1.add(itemWoman);
                    data1.addAll(friendList.data);
                    data1.add(addFriend);
                    // The server list in friendList is replaced by the combined list before it
                    // goes to the adapter.
                    friendList.data = data1;
                    mAdapter.setData(friendList, Integer.valueOf(type));
                }
                break;
            case HandlerParamsConfig.HANDLER_PICS_FAIL:
                showEmpty();
                break;
            case HandlerParamsConfig.HANDLER_FRIEND_FAIL:
                showEmpty();
                break;
        }
    }

    private void showEmpty() {
    }
}
