package talbevan.cn.mine.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Content rows made by onCreateContentView and bound by content position in the subclass's
 * onBindViewHolder, with a header row before them and a bottom row after them only where
 * onCreateHeaderView / onCreateBottomView return a holder.
 */
public abstract class RecyclerSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_BOTTOM = 2;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private boolean mHasHeader;
    private boolean mHasBottom;

    public RecyclerSectionAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent);

    public abstract int getContentItemCount();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mHasHeader = onCreateHeaderView(recyclerView) != null;
        mHasBottom = onCreateBottomView(recyclerView) != null;
    }

    @Override
    public int getItemCount() {
        return (mHasHeader ? 1 : 0) + getContentItemCount() + (mHasBottom ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHasHeader && position == 0) {
            return TYPE_HEADER;
        }
        return mHasBottom && position == getItemCount() - 1 ? TYPE_BOTTOM : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderView(parent);
        }
        return viewType == TYPE_BOTTOM ? onCreateBottomView(parent) : onCreateContentView(parent);
    }

    // Only content rows reach the subclass, by their position among the content rows.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == TYPE_CONTENT) {
            onBindViewHolder(holder, mHasHeader ? position - 1 : position);
        }
    }
}
