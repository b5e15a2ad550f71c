/*
 * Shows a grid of outfit parts (hair, glasses, clothes, shoes, accessories), chosen by a
 * sourceType code, and applies the tapped one to the avatar. setData filters the incoming items
 * and adjusts each one's drawing data through Parts according to sourceType. It may also preselect
 * the first kept item. onBindViewHolder draws each item's thumbnail into a fresh SourceView scaled
 * to the cell. onClick clears every selection flag, stores the tapped item's data in the matching
 * MemoryData slot, asks ClothesEditActivity to reload the body and refreshes the list; because
 * setData computes the cell size used in onCreateContentView, setData must run before cells are
 * created.
 */
package talbevan.cn.mine.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import talbevan.cn.mine.R;
import talbevan.cn.mine.activities.ClothesEditActivity;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.models.MaterialItem;
import talbevan.cn.mine.utils.F;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.Parts;
import talbevan.cn.mine.views.SourceView;

import java.util.ArrayList;
import java.util.List;

public class EditAdapter extends RecyclerSectionAdapter implements View.OnClickListener {
    /**
     * Holds only the kept items. setData appends to it and never clears it, so calling setData
     * twice keeps both batches.
     */
    private List<MaterialItem> items = new ArrayList<>();
    /**
     * Must be a ClothesEditActivity, because every click branch casts it to reach reloadBody.
     */
    private Activity activity;
    /**
     * Cell size in pixels, set in setData and used both for the cell layout and for the scale math
     * in onBindViewHolder.
     */
    private int width;
    private int height;
    /**
     * Category code ("1", "2", "11" to "14") that picks both the data adjustment in setData and
     * the MemoryData slot in onClick.
     */
    private String sourceType;

    public EditAdapter(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public void setData(List<MaterialItem> item, String sourceType) {
        // face and eye are taken from the shared head once and reused for every item in the loop,
        // so every hair or glasses entry is combined with the same face object.
        ArrayItem arrayItem = MemoryData.getHeadInstance();
        ArrayItem face = Parts.getSpecialItem(arrayItem, 107030, 10);
        ArrayItem eye = Parts.getSpecialItem(arrayItem, 107060, 40);
        for (MaterialItem materialItem:item) {
            // Only items with both a thumbnail and full data are listed. The rest are still
            // adjusted below if their data is present, but are never shown.
            if (materialItem.data_thumbnail != null && materialItem.data_thumbnail.result_data != null &&
                    materialItem.data != null && materialItem.data.result_data != null) {
                items.add(materialItem);
            }
            // Reassigned on each pass with the same values. Width comes from the screen height and
            // height from the screen width, e.g. a 1920 high, 1080 wide screen gives 1920 / 4.5 =
            // 426 and 1080 / 3.3 = 327.
            width = (int) (F.SCREENHEIGHT / 4.5);
            height = (int) (F.SCREENWIDTH / 3.3);
            this.sourceType = sourceType;
            if (materialItem.data != null && materialItem.data.result_data != null) {
                switch (sourceType) {
                    // Hair is fitted against face and eye, then merged with the face into one
                    // ordered item that replaces the material's data.
                    case "1":
                        List<ArrayItem> list1 = new ArrayList<>();
                        Parts.fixHair(materialItem.data, face, eye);
                        list1.add(face);
                        list1.add(materialItem.data);
                        materialItem.data = Parts.getOrder(list1);
                        list1.clear();
                        // Preselects only when no hair is stored yet and exactly one item has been
                        // kept so far, which after the add above is normally the first kept item.
                        if (items.size() == 1 && MemoryData.getHairInstance() == null) {
                            materialItem.isClick = true;
                        }
                        break;
                    // Glasses get the same face merge as hair but are never preselected.
                    case "2":
                        List<ArrayItem> list2 = new ArrayList<>();
                        Parts.fixGlasses(materialItem.data, face, eye);
                        list2.add(face);
                        list2.add(materialItem.data);
                        materialItem.data = Parts.getOrder(list2);
                        list2.clear();
                        break;
                    // Codes "11" and "12" preselect the first kept item; "13" is only normalized.
                    case "11":
                        Parts.standardClothes(materialItem.data);
                        if (items.size() == 1) {
                            materialItem.isClick = true;
                        }
                        break;
                    case "12":
                        Parts.standardClothes(materialItem.data);
                        if (items.size() == 1) {
                            materialItem.isClick = true;
                        }
                        break;
                    case "13":
                        Parts.standardClothes(materialItem.data);
                        break;
                    case "14":
                        // Reads the first element's fill, so result_data must be non-empty here.
                        // When fill is one of the two listed values the item is fitted to the face
                        // like a hat; otherwise it is treated as ordinary clothing.
                        if (!materialItem.data.result_data.get(0).fill.equals("#00123456")
                                && !materialItem.data.result_data.get(0).fill.equals("none")) {
                            Parts.standardClothes(materialItem.data);
                        } else {
                            Parts.fixHat(materialItem.data, face);
                        }
                        break;
                }
            }
        }
        // Redraws every cell once, after all items are adjusted.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        // Every cell gets the fixed width and height from setData and uses this adapter as its
        // click listener.
        View view = mLayoutInflater.inflate(R.layout.adapter_clothesedit, parent, false);
        EditHolder holder = new EditHolder(view);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        return null;
    }

    @Override
    public int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditHolder editHolder = (EditHolder) holder;
        // This local variable shadows the field: it is the thumbnail of the item at this position,
        // not the list.
        ArrayItem items = this.items.get(position).data_thumbnail;
        // onClick reads this position back from the tag to find the item.
        editHolder.itemView.setTag(position);
        if (items.result_data.size() != 0) {
            float rate;
            // The scale fits a 400-unit drawing into the shorter side, e.g. 426 by 327 gives 327 /
            // 400 = 0.8175. Code "11" then scales it by 0.8, to about 0.654.
            if (height > width) {
                rate = width / 400.0F;
            } else {
                rate = height / 400.0F;
            }
            F.out("width = " + width + "height = " + height + "rate = " + rate);
            ((EditHolder) holder).ivPoint.setVisibility(this.items.get(position).isClick ? View.VISIBLE : View.INVISIBLE);
            if ("11".equals(sourceType)) {
                rate *= 0.8;
            }
            // Holders are recycled, so the old SourceView is removed before a new one is added;
            // otherwise drawings would stack.
            editHolder.sourceView.removeAllViews();
            Disdance disdance = Parts.getMidDis(width, height, items, rate);
            SourceView sourceView = new SourceView(mContext);
            sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sourceView.setData(items);
            sourceView.setDistance(disdance);
            sourceView.setRate(rate);
            editHolder.sourceView.addView(sourceView);
            ((BaseActivity) mContext).hideLoading();
            editHolder.sourceView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing first leaves at most the tapped item selected.
        clearClick();
        MaterialItem item = items.get((int) v.getTag());
        switch (sourceType) {
            case "1":
                MemoryData.setHairInstance(item.data);
                ((ClothesEditActivity) activity).reloadBody();
                item.isClick = true;
                break;
            case "2":
                // Glasses toggle by reference. Tapping the item whose data is already stored
                // clears the slot and leaves it unselected; any other tap stores it and selects
                // it.
                if (MemoryData.getGlassesInstance() == null || !(MemoryData.getGlassesInstance() == item.data)) {
                    MemoryData.setGlassesInstance(item.data);
                    item.isClick = true;
                } else {
                    MemoryData.setGlassesInstance(null);
                }
                ((ClothesEditActivity) activity).reloadBody();
                break;
            case "11":
                MemoryData.setClothesUpInstance(item.data);
                ((ClothesEditActivity) activity).reloadBody();
                item.isClick = true;
                break;
            case "12":
                MemoryData.setClothesUnderInstance(item.data);
                ((ClothesEditActivity) activity).reloadBody();
                item.isClick = true;
                break;
            case "13":
                MemoryData.setClothesShoesInstance(item.data);
                ((ClothesEditActivity) activity).reloadBody();
                item.isClick = true;
                break;
            case "14":
                // Accessories follow the same toggle as glasses.
                if (MemoryData.getClothesAccessoryInstance() == null || !(MemoryData.getClothesAccessoryInstance() == item.data)) {
                    MemoryData.setClothesAccessoryInstance(item.data);
                    item.isClick = true;
                } else {
                    MemoryData.setClothesAccessoryInstance(null);
                }
                ((ClothesEditActivity) activity).reloadBody();
                break;
        }
        // Redraws all cells so only the tapped item's dot stays visible.
        notifyDataSetChanged();
    }

    private void clearClick() {
        for (MaterialItem item : items) {
            item.isClick = false;
        }
    }

    class EditHolder extends RecyclerView.ViewHolder {
        /**
         * Container that onBindViewHolder empties and refills with a SourceView; ivPoint is the
         * selection dot.
         */
        public RelativeLayout sourceView;
        public ImageView ivPoint;

        public EditHolder(View itemView) {
            super(itemView);
            sourceView = (RelativeLayout) itemView.findViewById(R.id.item_view);
            ivPoint = (ImageView) itemView.findViewById(R.id.iv_point);
        }
    }
}
