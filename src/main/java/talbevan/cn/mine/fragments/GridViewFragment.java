/*
 * Shows one category of material, fetched from the server, in a two-column vertical grid. The host
 * calls setData with a category index before the view is built. initFragmentView maps that index
 * to a type code, wires the RecyclerView to an EditAdapter and sends the first request through
 * ServiceHttpHelper, with a BaseHandler that calls back into handleMessage. A success hides the
 * loading view and hands the list and type to the adapter. A failure leaves the loading view up,
 * and a tap on it sends the same request again.
 */
package talbevan.cn.mine.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import talbevan.cn.mine.R;
import talbevan.cn.mine.adapters.EditAdapter;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.application.BaseFragment;
import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.net.ServiceHttpHelper;
import talbevan.cn.mine.models.ArrayMaterial;
import talbevan.cn.mine.utils.MemoryData;

public class GridViewFragment extends BaseFragment implements IHandlerCallback, View.OnClickListener {
    private ViewGroup mRootView;
    private RecyclerView mRecyclerView;
    private EditAdapter mAdapter;
    /**
     * Type codes sent with the material request; functionNum 0 to 5 picks them in the order
     * declared here, so 2 gives "11".
     */
    public static final String HAIR = "1";
    public static final String GLASSES = "2";
    public static final String CLOTHESUP = "11";
    public static final String CLOTHESUNDER = "12";
    public static final String SHOES = "13";
    public static final String ACCESSORY = "14";
    private int functionNum;
    /**
     * Page size passed with every request.
     */
    public static final int LIMIT = 20;
    private String type;
    private BaseHandler mHandler;
    /**
     * Start value for the request; nothing here changes it, so a retry asks for the same page as
     * the first load.
     */
    private int start = 1;
    /**
     * Covers the grid until a successful response, and also acts as the retry button through
     * onClick.
     */
    private RelativeLayout loading;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_clothesgrid, container, false);
        initFragmentView();
        return mRootView;
    }

    private void initFragmentView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.grid_recycler);
        loading = (RelativeLayout) mRootView.findViewById(R.id.loading);
        loading.setOnClickListener(this);
        loading.setVisibility(View.VISIBLE);
        int num = 2;
        // A functionNum outside 0 to 5 matches no case and leaves type null.
        switch (functionNum) {
            case 0:
                type = HAIR;
                break;
            case 1:
                type = GLASSES;
                break;
            case 2:
                type = CLOTHESUP;
                break;
            case 3:
                type = CLOTHESUNDER;
                break;
            case 4:
                type = SHOES;
                break;
            case 5:
                type = ACCESSORY;
                break;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), num);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new EditAdapter(getContext(), getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // The handler must exist before requestData, since the response is delivered to it.
        mHandler = new BaseHandler(this);
        requestData();
    }

    private void requestData() {
        ServiceHttpHelper.requestMaterial(mHandler, start, LIMIT, type);
    }

    /**
     * Must be called before the view is created, because initFragmentView reads functionNum only
     * once.
     */
    public void setData(int functionNum) {
        this.functionNum = functionNum;
    }

    @Override
    public void handleMessage(Message msg) {
        ArrayMaterial item;

        switch (msg.what) {
            case HandlerParamsConfig.HANDLER_MATERIAL_FAIL:
                // Keeping the loading view visible leaves it clickable, so the user can retry.
                loading.setVisibility(View.VISIBLE);
                break;
            case HandlerParamsConfig.HANDLER_MATERIAL_SUCCESS:
                loading.setVisibility(View.GONE);
                item = (ArrayMaterial) msg.obj;
                // The type code goes to the adapter together with the list.
                mAdapter.setData(item.data, type);
                switch (type) {
                    // The hosting activity must be a BaseActivity, since hair results cast it to
                    // call reload.
                    case HAIR:
                        // Only the first non-empty hair result seeds the shared hair instance.
                        // reload runs on every hair result, not only the first.
                        if (MemoryData.getHairInstance() == null && item.data.size() != 0) {
                            MemoryData.setHairInstance(item.data.get(0).data);
                        }
                        ((BaseActivity) getActivity()).reload();

                        break;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading:
                requestData();
                break;
        }
    }
}
