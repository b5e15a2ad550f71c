/*
 * Acts as a controller for an inflated item layout in the comic editor rather than being a View
 * itself: a text box inside a bubble, with delete, zoom and arrow buttons around it. The
 * constructor binds the child views and listeners; setData records the item type, binds them again
 * and applies the bubble and text colours. Clicks are handed to the host screen, whose context is
 * cast to MakeComicActivity, so this class works only inside that activity. Whether the arrow
 * button is visible doubles as the selected state used by the click handling.
 */
package talbevan.cn.mine.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talbevan.cn.mine.R;
import talbevan.cn.mine.activities.MakeComicActivity;
import talbevan.cn.mine.models.Extension;

public class ChangeableView implements View.OnTouchListener, View.OnClickListener{

	
	public static final int TYPE_BACEGROUND = 0;
	/**
	 * TYPE_MAN is the only type checked in this class; it keeps the arrow button hidden.
	 */
	public static final int TYPE_MAN = 1;
	public static final int TYPE_PAPAW = 2;
	
	private final View mView;
	
	private final Context mContext;
	
	private ImageView imgArrow;
	private ImageView imgDel;
	private ImageView imgZoomin;
	private ImageView imgZoomout;
	private RelativeLayout rlChangeable;
	private ViewGroup.MarginLayoutParams margin;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Index 0 to 7 of the bubble-leg orientation that the next arrow tap applies.
	 */
	private int i = 0;
	public static int textSize;
	private BubbleRelativeLayout bubbleMaterial;
	private ImageView btnEdit;
	private TextView tvEdit;
	private RelativeLayout rlAll;
	private int type;
	private RelativeLayout rlMove;
	
	public ChangeableView(View root,Context context) {
		mView = root;
		mContext = context;
		initView();
		
	}
	
	public void setData(String path,Extension extension,int type) {
		this.type = type;
		// Runs again after type is set because setImgVisVisible inside it reads type, and the
		// constructor's pass ran with type still 0.
		initView();
		if (extension != null) {
			// Colours are applied only when body_color is present; text_color must then be a
			// string Color.parseColor accepts, such as "#RRGGBB", or it throws.
			if (extension.body_color != null) {
				bubbleMaterial.setData(extension);
				tvEdit.setTextColor(Color.parseColor(extension.text_color));
			}
		}
	}
	
	public View getRoot() {
		return rlAll;
	}

	private void initView() {
		imgArrow = (ImageView) mView.findViewById(R.id.img_arrow);
		imgDel = (ImageView) mView.findViewById(R.id.img_del);
		imgZoomin = (ImageView) mView.findViewById(R.id.img_in);
		imgZoomout = (ImageView) mView.findViewById(R.id.img_out);
		rlChangeable = (RelativeLayout) mView.findViewById(R.id.rl_changeable);
		rlMove = (RelativeLayout) mView.findViewById(R.id.rl_move);
		
		bubbleMaterial = (BubbleRelativeLayout) mView.findViewById(R.id.bubble_material);
		
		btnEdit = (ImageView) mView.findViewById(R.id.btn_edit);
		tvEdit = (TextView) mView.findViewById(R.id.tv_edit);
		
		rlAll = (RelativeLayout) mView.findViewById(R.id.rl_all);
		
		tvEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The edit button shows only while the text is empty.
				if (s.length() > 0) {
					btnEdit.setVisibility(View.GONE);
				} else {
					btnEdit.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Hidden before every change; onTextChanged then decides whether it comes back.
				btnEdit.setVisibility(View.GONE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		setImgVisVisible();
		
		mView.setOnTouchListener(this);
		imgArrow.setOnClickListener(this);
		imgDel.setOnClickListener(this);
		imgZoomin.setOnClickListener(this);
		imgZoomout.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		rlAll.setOnClickListener(this);
		// rlMove must already have layout params, which it gets from its parent layout, or this
		// copy cannot be made.
		margin = new ViewGroup.MarginLayoutParams(rlMove.getLayoutParams());
		layoutParams = new RelativeLayout.LayoutParams(margin);
	}
	
	/**
	 * setBackground needs API 16, hence the annotation; this hides all four controls and drops the
	 * frame background.
	 */
	@TargetApi(16)
	public void setImgVisGone() {
		imgArrow.setVisibility(View.GONE);
		imgDel.setVisibility(View.GONE);
		imgZoomin.setVisibility(View.GONE);
		imgZoomout.setVisibility(View.GONE);
		rlChangeable.setBackground(null);
	}
	public void setImgVisVisible() {
		imgArrow.setVisibility(View.VISIBLE);
		imgDel.setVisibility(View.VISIBLE);
		imgZoomin.setVisibility(View.VISIBLE);
		imgZoomout.setVisibility(View.VISIBLE);
		rlChangeable.setBackgroundResource(R.drawable.bg_corner_changeableview);
		// 人物类型不显示气泡箭头按钮
		if (type == TYPE_MAN) {
			imgArrow.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_all:
			((MakeComicActivity)mContext).hideBtns();
			// A hidden arrow means the controls are off, so tapping the item shows them again
			// after the host hides its own buttons.
			if (imgArrow.getVisibility() == View.GONE) {
				setImgVisVisible();
			}
			break;
		case R.id.tv_edit:
			// The first tap on the text re-selects the item, and only a tap while it is selected
			// asks the activity to edit the text; a TYPE_MAN item keeps its arrow hidden, so its
			// taps always take the first branch.
			if (imgArrow.getVisibility() == View.GONE) {
				((MakeComicActivity)mContext).hideBtns();
				setImgVisVisible();
			} else {
				((MakeComicActivity)mContext).setText(tvEdit,this);
			}
			break;

		case R.id.img_out:
			ViewGroup.LayoutParams params1 = tvEdit.getLayoutParams();
			// The width is scaled as a pixel count and truncated, so 200 becomes 180; in then out
			// goes 200 to 220 to 198.
			params1.width = (int) (params1.width * 0.9);
			tvEdit.setLayoutParams(params1);
			break;
		case R.id.img_in:
			ViewGroup.LayoutParams params2 = tvEdit.getLayoutParams();
			params2.width = (int) (params2.width * 1.1);
			tvEdit.setLayoutParams(params2);
			break;
		case R.id.img_arrow:
			// 依次切换气泡箭头的方向
			if (i == 0) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.LEFT_BOTTOM, 8.0F);
			} else if (i == 1) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM_LEFT, 8.0F);
			} else if (i == 2) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM_RIGHT, 8.0F);
			} else if (i == 3) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.RIGHT_BOTTOM, 8.0F);
			} else if (i == 4) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.RIGHT_TOP, 8.0F);
			} else if (i == 5) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT, 8.0F);
			} else if (i == 6) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP_LEFT, 8.0F);
			} else if (i == 7) {
				bubbleMaterial.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.LEFT_TOP, 8.0F);
			}
			i++;
			if (i > 7) {
				i = 0;
			}
			break;
		case R.id.img_del:
			((MakeComicActivity)mContext).removeView(this);
			break;

		default:
			break;
		}
	}

}
