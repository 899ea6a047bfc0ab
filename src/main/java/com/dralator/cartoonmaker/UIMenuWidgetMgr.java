/*
 * Runs the editing menus and button groups that sit over the main PhotoCanvasView. Each show
 * method animates a panel in, wires its buttons either to the canvas view or to the activity, and
 * usually calls editMenuDisable to clear the headline, help line and ad. The matching apply,
 * cancel or hide path animates the panel out and calls editMenuEnable to bring them back.
 * Staggered button animations share two queues, mAniSets and mDownAniSets, which mAniListener and
 * mDownAniListener drain one view at a time as each animation ends. Every view lookup goes through
 * the main view passed to the constructor.
 */
package com.dralator.cartoonmaker;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralator.cartoonmaker.object.GShapeObject;
import com.dralator.cartoonmaker.view.FilterGridView;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.dralator.cartoonmaker.view.PhotoView;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.GVignetteFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.util.ArrayList;

public class UIMenuWidgetMgr {
	private View mMainView;
	private GPhotoAppActivity mApp;
	private boolean mColorlineOpened = false;
	private boolean mRotatelineOpened = false;
	private PhotoCanvasView mPhotoView;
	/**
	 * Views waiting to pop in, taken from the front by mAniListener; showAddMenu, showLayerMenu
	 * and menuShowAnimation add to it after starting the first animation.
	 */
	ArrayList<View> mAniSets = new ArrayList<View>();
	/**
	 * Views waiting to shrink away one after another, taken from the front by mDownAniListener;
	 * filled by hideAddMenu and hideLayerMenu.
	 */
	ArrayList<View> mDownAniSets = new ArrayList<View>();
	/**
	 * 안드로이드에서 애니메션은 동시에 실행할수 없다.
	 * 애니메션이 끝난다음에 애니메션을 load할수 있기때문에 이벤트를 받아서 처리한다.
	 *
	 */
	AniListener mAniListener = new AniListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			// Applies mVisible to the view that just finished, then starts the next queued view
			// with mAni and reattaches this listener, so the chain runs until the queue is empty
			// and init() restores the defaults. Example: showAddMenu queues four buttons; the end
			// of the popup's animation starts input_sticker, the end of that shows it and starts
			// input_text, and so on through input_light.
			if(mView!=null) {
				mView.setVisibility(mVisible);
			}
			mView = null;
			if(mAniSets.size()==0) {
				init();
				return;
			}
			// Removing index 0 makes the queue first-in first-out, so buttons appear in the order
			// they were added.
			View v = mAniSets.remove(0); 
			mView = v;
			if(v!=null) {
				v.clearAnimation();
				Animation ani = AnimationUtils.loadAnimation(v.getContext(), mAni);
				// A duration of 0 keeps the duration defined in the animation resource.
				if(mDuration>0) ani.setDuration(mDuration);
				v.setAnimation(ani);
				ani.start();
				ani.setAnimationListener(this);
			}
			
		}
		
	};
	AniListener mDownAniListener = new AniListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			// Same chain as mAniListener, but the finished view's animation is also cleared once
			// mVisible is set, so its shrunken end state is not left on screen. mVisible is chosen
			// by the hide caller (GONE or INVISIBLE) and holds for the whole chain until init()
			// resets it.
			if(mView!=null) {
				mView.setVisibility(mVisible);
				mView.clearAnimation();
			}
			mView = null;
			if(mDownAniSets.size()==0) {
				init();
				return;
			}
			// Remembered as mView so that the next end event applies mVisible to it.
			View v = mDownAniSets.remove(0); 
			mView = v;
			if(v!=null) {
				v.clearAnimation();
				Animation ani = AnimationUtils.loadAnimation(v.getContext(), mAni);
				if(mDuration>0) ani.setDuration(mDuration);
				v.setAnimation(ani);
				ani.start();
				ani.setAnimationListener(this);
			}
			
		}
		
	};
	
	/**
	 * mainv must contain a PhotoCanvasView with id MainImageView; the cast fails otherwise.
	 */
	public UIMenuWidgetMgr(View mainv, GPhotoAppActivity app) {
		mApp = app;
		mMainView = mainv;
		mPhotoView = (PhotoCanvasView)findViewById(R.id.MainImageView);
	}
	public void showAddMenu() {
		// Returns without doing anything while any of the four sliding drawers is open.
		if(isSlidingDrawerOpen()) return; 
		View v = findViewById(R.id.add_popup);
		// The popup only animates in when it is not already shown. The four input buttons are
		// queued either way, and they appear when the next animation carrying mAniListener ends.
		if(!v.isShown()) {
			Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_bounce);
			v.startAnimation(ani);
			v.setVisibility(View.VISIBLE);
			// The listener is attached after start but fires only at the end, so the buttons
			// queued below are already in place by then.
			ani.setAnimationListener(mAniListener);
		}
		mAniSets.add(findViewById(R.id.input_sticker));
		mAniSets.add(findViewById(R.id.input_text));
		mAniSets.add(findViewById(R.id.input_image));
		mAniSets.add(findViewById(R.id.input_light));
	}

	public void hideAddMenu() {
		// Stops any pop-in still running on the popup and its buttons before the shrink chain
		// starts.
		findViewById(R.id.add_popup).clearAnimation();
		findViewById(R.id.input_sticker).clearAnimation();
		findViewById(R.id.input_text).clearAnimation();
		findViewById(R.id.input_image).clearAnimation();
		findViewById(R.id.layer_del_btn).clearAnimation();
		findViewById(R.id.input_light).clearAnimation();
		View v = findViewById(R.id.input_light);
		// Runs only while input_light is shown. input_light shrinks first, then sticker, text,
		// image and finally the popup, each for 100 ms, and each becomes GONE as it ends, so the
		// sequence takes about 5 × 100 ms.
		if(v.isShown()) {
			Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.btn_scale_down_pop);
			ani.setDuration(100);
			// These settings go on the shared listener because it loads a fresh animation for
			// every queued view from mAni and mDuration.
			mDownAniListener.setAni(R.anim.btn_scale_down_pop);
			mDownAniListener.setDuration(100);
			mDownAniListener.setView(v);
			mDownAniListener.setVisible(View.GONE);
			
			mDownAniSets.add(findViewById(R.id.input_sticker));
			mDownAniSets.add(findViewById(R.id.input_text));
			mDownAniSets.add(findViewById(R.id.input_image));
			mDownAniSets.add(findViewById(R.id.add_popup));
			v.startAnimation(ani);
			ani.setAnimationListener(mDownAniListener);
		}
	}

	/**
	 * Lays the first light texture over the photo; each light button lays its own instead. Apply
	 * keeps the overlay, cancel drops it.
	 */
	void showLightMenu() {
		final View menu = findViewById(R.id.light_menu);
		menuShowAnimation(menu);
		// Each child of the leaks group must carry an asset name as a String tag; the activity
		// decodes that asset and the canvas adds it as an overlay.
		View.OnClickListener light = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoView.addOverlayImage(mApp.decodeAsset((String)v.getTag()));
				mPhotoView.invalidate();
			}
		};
		ViewGroup lights = (ViewGroup)menu.findViewById(R.id.leaks);
		for(int i=0;i<lights.getChildCount();++i) {
			lights.getChildAt(i).setOnClickListener(light);
		}
		light.onClick(lights.getChildAt(0));
		menu.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoView.applyOverlay();
				menuHideAnimation(menu);
				editMenuEnable();
			}
		});
		menu.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoView.cancelOverlay();
				mPhotoView.invalidate();
				menuHideAnimation(menu);
				editMenuEnable();
			}
		});
		// Object selection and the headline, help line and ad stay off until apply or cancel calls
		// editMenuEnable.
		editMenuDisable();
	}

	public void showLayerMenu() {
		if(isSlidingDrawerOpen()) return; 
		// When there are no child objects on the canvas, the layer menu is not shown.
		int count = mPhotoView.getChildList().size();
		if(count>0){
			View v = findViewById(R.id.showLayers);
			if(!v.isShown()) {
				Animation ani = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_bounce);
				v.startAnimation(ani);
				v.setVisibility(View.VISIBLE);
				ani.setAnimationListener(mAniListener);
			}
			// The delete button is queued only when an object is selected and the button is not
			// already visible.
			if(mPhotoView.getSelectedObject()!=null && !findViewById(R.id.layer_del_btn).isShown()) {		
				mAniSets.add(findViewById(R.id.layer_del_btn));
			}
			// Up and down buttons need at least two objects. If nothing is queued yet, the up
			// button starts at once and down is queued behind it. Example: showLayers and delete
			// are already visible, so the queue is empty; up animates now and down follows when it
			// ends.
			if(mPhotoView.getSelectedObject()!=null && count>1 && !findViewById(R.id.layer_up_btn).isShown()) {		
				if(mAniSets.size()==0) {
					v = findViewById(R.id.layer_up_btn);
					Animation ani = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_bounce);
					v.startAnimation(ani);
					v.setVisibility(View.VISIBLE);
					ani.setAnimationListener(mAniListener);
				}
				else					
					mAniSets.add(findViewById(R.id.layer_up_btn));
				mAniSets.add(findViewById(R.id.layer_down_btn));

			}
		}
	}
	
	

	void hideRotateMenu() {
		// Shared by the rotate and transform menus. It falls back to transform_menu when
		// rotate_menu is not on screen.
		View v =  mMainView.findViewById(R.id.rotate_menu);
		if(!v.isShown()) v = mMainView.findViewById(R.id.transform_menu);
		PhotoCanvasView phov = (PhotoCanvasView)mMainView.findViewById(R.id.MainImageView);
		// The canvas is returned to no mode with its guide and rotation off before the panel
		// leaves; showHeadLine then skips itself if an object is selected.
		phov.setMode(PhotoView.ImageMode.NONE);
		phov.showCanvasGuide(false);
		phov.setRotatable(false);
		menuHideAnimation(v);
		showHeadLine();
		
	}
	void showFilterDrawMenu() {
		// The original bitmap is taken before anything changes, to be used for the thumbnails
		// below.
		Bitmap saveBitmap = mPhotoView.getOrgBitmap();
		View v = mApp.findViewById(R.id.fdrawwrap);
		Ani.showScaleUp(v);
		final FilterGridView filterlist = (FilterGridView)mApp.findViewById(R.id.penstylegrid);
		// The wrapper's height w serves as both the column width and the thumbnail bound, so cells
		// are square. The grid is made filters.length × w wide so that every filter fits in one
		// row; for example, 25 filters at w = 120 give 3000 px.
		int w = v.getHeight();
		FilterGridView.FilterAdapter adapter = filterlist.createAdapter();
		NativeFilter.FilterType[] filters = { 
			NativeFilter.FilterType.MonoSketch,
			NativeFilter.FilterType.ComicColor,
			NativeFilter.FilterType.PastelCartoonsFilter,
			NativeFilter.FilterType.Original,
			NativeFilter.FilterType.LightLeak_01,
			NativeFilter.FilterType.LightLeak_02,
			NativeFilter.FilterType.LightLeak_03,
			NativeFilter.FilterType.LightLeak_04,
			NativeFilter.FilterType.WhiteLight,
			NativeFilter.FilterType.CoolClear,
			NativeFilter.FilterType.GreenPaper,
			NativeFilter.FilterType.YellowMint,
			NativeFilter.FilterType.DeepRed,
			NativeFilter.FilterType.BeautyMoon,
			NativeFilter.FilterType.RedWine,
			NativeFilter.FilterType.Mango,
			NativeFilter.FilterType.ToneMap,
			NativeFilter.FilterType.DeepHDR,
			NativeFilter.FilterType.Beauty,
			NativeFilter.FilterType.PinkLady,
			NativeFilter.FilterType.DeepPink,
			NativeFilter.FilterType.DeepColor,
			NativeFilter.FilterType.DarkScene,
			NativeFilter.FilterType.Lemon,
			NativeFilter.FilterType.Savana,
	    };
		filterlist.setNumColumns(filters.length);
		filterlist.setColumnWidth(w);
		adapter.setFilterList(filters);
		adapter.setSelect(mPhotoView.getScratchFilter().getFilterType().ordinal());
		filterlist.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		filterlist.setAdapter(adapter);
		filterlist.getLayoutParams().width = filters.length*w;
		filterlist.forceLayout();
		filterlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// INVALID_POSITION means no item, so there is no filter to create.
				if(pos!=AdapterView.INVALID_POSITION) {
					// A tap switches the canvas into scratch mode with a new filter of the tapped
					// type from FilterFactory, runs it, and then syncs the draw-menu toggles.
					mPhotoView.setScratchMode(true);
					mPhotoView.setScratchFilter(FilterFactory.createFilter(filters[pos],mApp));
					mPhotoView.scratchFilterRun();
					updateImageModeUI();
				}
			}
			
		});
		// One copy bounded to w × w feeds every preview cell.
		Bitmap s = PhotoUtils.getBoundBitmap(saveBitmap, w, w);
		filterlist.preView(s);
		((FilterGridView.FilterAdapter)filterlist.getAdapter()).notifyDataSetChanged();
	}
	void hideFilterDrawMenu() {
		// The scale-down plays only when the wrapper is actually on screen.
		View filterlist = mApp.findViewById(R.id.fdrawwrap);
		if(filterlist.isShown()) {
			Ani.hideScaleDown(filterlist);
		}
	}
	void showBrushColor() {
		// Repaints each swatch button i with swatchesColor[i], so the group must have no more
		// children than that array has entries.
		View cm = findViewById(R.id.color_menu);
		ViewGroup swatches = (ViewGroup)cm.findViewById(R.id.swatches);
		Ani.showScaleUp(cm);
		for(int i =0;i<swatches.getChildCount();++i) {
			ImageButton v =(ImageButton)swatches.getChildAt(i); 
		{
			Bitmap b = null;
			// Reuses the button's current bitmap when it has one; otherwise it creates a new one,
			// and Bitmap.createBitmap needs the button to already have a positive width and
			// height.
			if(v.getDrawable()!=null) {
				BitmapDrawable bd = (BitmapDrawable)v.getDrawable(); 
				if(bd!=null && bd.getBitmap()!=null) b = bd.getBitmap();
			}
			if(b==null)
				b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(swatchesColor[i]);
			v.setImageBitmap(PhotoUtils.getCircleMaskImage(b));
			b.recycle();
			// The colour is stored on the button so the click handler reads it from the clicked
			// view rather than from the loop index.
			v.setTag(new Integer(swatchesColor[i]));
			v.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Picking a colour leaves scratch mode and enters draw mode before the pen
					// colour is set.
					mPhotoView.setDrawMode(true);
					mPhotoView.setScratchMode(false);
					updateImageModeUI();
					mPhotoView.setDrawPenColor(((Integer)v.getTag()).intValue());
				}
				
			});
		}
		}
	}
	/**
	 * Static, so every instance shares it and addSwatch reorders it in place; it starts with six
	 * colours.
	 */
	static int[] swatchesColor = new int[] {
		Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE
	};
	void addSwatch(int color) {
		ViewGroup swatches = (ViewGroup)findViewById(R.id.color_menu).findViewById(R.id.swatches);
		
		// Shifts every entry right by one, drops the last, and puts the new colour first. Example:
		// adding MAGENTA to [BLACK, WHITE, RED, YELLOW, GREEN, BLUE] gives [MAGENTA, BLACK, WHITE,
		// RED, YELLOW, GREEN]. A colour already in the list is added again, not moved.
		for(int i=swatchesColor.length-1;i>0;i--) {
			swatchesColor[i] = swatchesColor[i-1];
		}
		swatchesColor[0] = color;
		// Repaints the same way showBrushColor does but leaves the existing click listeners in
		// place; they pick up the new colour through the updated tag.
		for(int i =0;i<swatches.getChildCount();++i) {
			ImageButton v =(ImageButton)swatches.getChildAt(i); 
		{
			Bitmap b = null;
			if(v.getDrawable()!=null) {
				BitmapDrawable bd = (BitmapDrawable)v.getDrawable(); 
				if(bd!=null && bd.getBitmap()!=null) b = bd.getBitmap();
			}
			if(b==null)
				b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(swatchesColor[i]);
			v.setImageBitmap(PhotoUtils.getCircleMaskImage(b));
			b.recycle();
			v.setTag(new Integer(swatchesColor[i]));
			v.invalidate();
			
		}
		}
	}
	void hideBrushColor() {
		View cm = findViewById(R.id.color_menu);
		if(cm.isShown()) {
			Ani.hideScaleDown(cm);
		}
	}
	/**
	 * Selects the draw-menu toggle that matches the canvas's current edit mode.
	 */
	public void updateImageModeUI() {
		View content;
		// 드로잉 메뉴
		content = mMainView.findViewById(R.id.draw_menu);
		ImageMenuMode(content,mPhotoView.getEditMode());
	}
	void showDrawMenu() {
		// The swatches, brush menu and draw menu open together, with the pen-width toggle selected
		// as the starting state.
		showBrushColor();
		View bv = findViewById(R.id.brush_menu);
		Ani.showScaleUp(bv);
		View content;
		// 드로잉 메뉴
		content = mMainView.findViewById(R.id.draw_menu);

		menuShowAnimation(content);
		ImageMenuMode(content,PhotoCanvasView.EditMode.DRAW);

		content.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The canvas is stretched back to fill its RelativeLayout parent. The activity's
				// cancel runs before the draw and scratch flags are cleared, while apply runs last
				// in the apply handler.
				mPhotoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mApp.cancel();
				mPhotoView.setDrawMode(false);
				mPhotoView.setScratchMode(false);
				hideDrawMenu();
				editMenuEnable();
			}
			
		});
		content.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPhotoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mPhotoView.setDrawMode(false);
				mPhotoView.setScratchMode(false);
				hideDrawMenu();
				editMenuEnable();
				mApp.apply();
			}
			
		});
		// These four tool buttons are handled by the activity's shared click listener.
		content.findViewById(R.id.penwidth_select).setOnClickListener(mApp.getClickListener());
		content.findViewById(R.id.erase).setOnClickListener(mApp.getClickListener());
		content.findViewById(R.id.reset).setOnClickListener(mApp.getClickListener());
		content.findViewById(R.id.zoompan).setOnClickListener(mApp.getClickListener());
		editMenuDisable();
		// The layer buttons are hidden as well, matching editMenuDisable turning object selection
		// off.
		hideLayerMenu();
	}

	void hideDrawMenu() {
		View bv = findViewById(R.id.brush_menu);
		menuHideAnimation(bv);
		View menu = mMainView.findViewById(R.id.draw_menu);
		menuHideAnimation(menu);
		View v = findViewById(R.id.brush_menu);
		Ani.hideScaleDown(v);
		hideBrushColor();
		hideFilterDrawMenu();
	}
	
	void showVignetteMenu() {
		View v;
		// A single vignette filter is created each time the menu opens and is shared by the colour
		// dialog and the size bar, so a chosen colour and radius carry over to each other.
		final PhotoCanvasView view =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);	
		final GVignetteFilter vi = new GVignetteFilter();
		
		v = mMainView.findViewById(R.id.vinette_menu);
		menuShowAnimation(v);
		
		v.findViewById(R.id.vinette_color).setOnClickListener(
			new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The dialog opens on the filter's current colour, and the alpha slider allows
					// translucent colours.
					final ColorPickerDialog colorDialog = new ColorPickerDialog(mApp, vi.getColor());
					colorDialog.setTitle(null);
					colorDialog.setAlphaSliderVisible(true);
					colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mApp.getResources().getText(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									final int color = ((ColorPickerDialog)dialog).getColor();
									vi.setColor(color);
		     						// Rebuilds from the original each time: the original is copied
		     						// onto the working image, the canvas's own filter is
		     						// reapplied, then the vignette is applied in place. Repeated
		     						// changes therefore do not stack.
		     						Canvas d = new Canvas(view.getImage());
		    						d.drawBitmap(mPhotoView.getOrgBitmap(), 0, 0, null);
		    						view.filter();
		    						vi.filter(view.getImage(), view.getImage());
		     						view.invalidate();
		     						dialog.dismiss();
								}
					});
					colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mApp.getResources().getText(R.string.Cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
								}
					});
					colorDialog.show();
				}
			
		});
		SeekBar bar = (SeekBar)v.findViewById(R.id.vinette_size);
		// progress / 100 gives a radius from 0 to 6; for example, progress 155 becomes 1.55.
		// Because of the float cast, the division is not integer division.
		bar.setMax(600);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				Canvas d = new Canvas(view.getImage());
				d.drawBitmap(mPhotoView.getOrgBitmap(), 0, 0, null);
				view.filter();
				vi.setRadius((float)progress/100);
				vi.filter(view.getImage(),view.getImage());
				
				view.invalidate();
			}
		});
		
		v.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.clearAnimation();
				// Apply commits through the activity before the panel hides; cancel asks the
				// activity to discard first.
				mApp.apply();
				menuHideAnimation(mMainView.findViewById(R.id.vinette_menu));
				editMenuEnable();
			}
			
		});
		v.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mApp.cancel();
				v.clearAnimation();
				menuHideAnimation(mMainView.findViewById(R.id.vinette_menu));
				editMenuEnable();
			}
			
		});
		editMenuDisable();
	}
	

	
	void hideCompareButton() {
		// Scales the button away only when it is currently shown.
		if(mMainView.findViewById(R.id.compare).isShown()) {
			Ani.hideScaleDown(mMainView.findViewById(R.id.compare));
		}
	}
	void showCompareButton(){
		View comparev =findViewById(R.id.compare);
		// Does nothing when the layout has no compare view.
		if(comparev!=null){
			comparev.setVisibility(View.VISIBLE);
			// The canvas draws the original image while the finger is down and switches back on
			// up, pointer-up or cancel. Returning false lets the view's own touch handling run as
			// well.
			comparev.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN) {
						mPhotoView.setDrawOrg(true);
						mPhotoView.invalidate();
					}
					if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_POINTER_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						mPhotoView.setDrawOrg(false);
						mPhotoView.invalidate();
					}
					return false;
				}
				
			});
		}
	}
	
	void showTransformMenu() {
		View v;
		v = mMainView.findViewById(R.id.transform_menu);
		menuShowAnimation(v);
		// The skew, warp and perspective clicks go to the activity, which acts as the click
		// listener.
		v.findViewById(R.id.skew).setOnClickListener(mApp);
		
		v.findViewById(R.id.warp).setOnClickListener(mApp);
		v.findViewById(R.id.perspective).setOnClickListener(mApp);

		
		// Apply keeps the transform by just closing the menu; cancel first restores the canvas
		// matrix. Both close through hideRotateMenu, which finds transform_menu when rotate_menu
		// is not shown.
		v.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.clearAnimation();
				hideRotateMenu();
			}
			
		});
		v.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
				phov.restoreMatrix();
				v.clearAnimation();
				hideRotateMenu();
			}
			
		});

		// Unlike the cut and draw menus, only the headline is hidden here; object selection stays
		// on.
		hideHeadLine();

		
	}
	
	void showRotateMenu() {
		View v;
		v = mMainView.findViewById(R.id.rotate_menu);
		menuShowAnimation(v);
		// Rotate and flip clicks go to the activity; apply and cancel follow the same pattern as
		// the transform menu.
		v.findViewById(R.id.rotate_l).setOnClickListener(mApp);
		
		v.findViewById(R.id.rotate_r).setOnClickListener(mApp);
		v.findViewById(R.id.flip_v).setOnClickListener(mApp);
		v.findViewById(R.id.flip_h).setOnClickListener(mApp);

		
		v.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.clearAnimation();
				hideRotateMenu();
			}
			
		});
		v.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
				phov.restoreMatrix();
				v.clearAnimation();
				hideRotateMenu();
			}
			
		});

		hideHeadLine();

		
	}

	void showRoundRectSize(){
		View v = mMainView.findViewById(R.id.round_rect_size_line);
		// Share is hidden while the corner bar is up; hideRoundRectSize shows it again.
		mMainView.findViewById(R.id.Share).setVisibility(View.INVISIBLE);
		final SeekBar rs = (SeekBar)v.findViewById(R.id.round_rect_size);
		final PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
		// The canvas must already have a shape. Whenever the shape resizes, the bar's range and
		// position are set again from it.
		phov.getShape().setOnSizeChangeListener(new GShapeObject.OnSizeChangeListener(){

			@Override
			public void onSize() {
				rs.setMax(phov.getShape().getDrawRect().width()/2);
				rs.setProgress((int)(phov.getShape().getRound()));
				rs.clearAnimation();
				rs.forceLayout();
				rs.setVisibility(View.VISIBLE);
			}
			
		});
		// The largest radius offered is half the shape's drawn width; for example, a 400 px wide
		// shape gives a maximum of 200.
		rs.setMax(phov.getShape().getDrawRect().width()/2);
		rs.setProgress((int)(phov.getShape().getRound()));
		rs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user moves change the shape, so the setProgress calls in onSize do not
				// write back into it.
				if(fromUser) {
					phov.getShape().setRound(progress);
					phov.invalidate();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.trans_down_bounce);
		v.startAnimation(ani);
		v.setVisibility(View.VISIBLE);
		ani.setAnimationListener(mAniListener);

	}

	public void showHeadLine() {
		// Nothing happens while an object is selected or when the headline is already showing.
		if(mPhotoView.getSelectedObject()!=null) return;

		View v = findViewById(R.id.headline);
		if(!v.isShown()) {
			v.clearAnimation();
			Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.trans_down_bounce);
			v.setAnimation(ani);
			ani.start();
			ani.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.headline).clearAnimation();
					// VISIBLE is set only once the slide-down has finished.
					findViewById(R.id.headline).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
		}
	

	}
	public void hideHeadLine(){
		View v = findViewById(R.id.headline);
		// After sliding up, the headline becomes INVISIBLE, which keeps its layout space.
		if(v.isShown()) {
			v.clearAnimation();
			Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.trans_up_bounce);
			v.setAnimation(ani);
			ani.start();
			ani.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.headline).clearAnimation();
					findViewById(R.id.headline).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
		}
	}



	/**
	 * Clears all three toggles and then selects the one matching the mode; any other mode leaves
	 * all three unselected. parent must contain all three ids.
	 */
	public static void ImageMenuMode(View parent, PhotoCanvasView.EditMode mode) {
		parent.findViewById(R.id.zoompan).setSelected(false);
		parent.findViewById(R.id.penwidth_select).setSelected(false);
		parent.findViewById(R.id.erase).setSelected(false);
		switch(mode) {
		case ZOOM:
			parent.findViewById(R.id.zoompan).setSelected(true);
			break;
		case DRAW:
			parent.findViewById(R.id.penwidth_select).setSelected(true);
			break;
		case ERASE:
			parent.findViewById(R.id.erase).setSelected(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Works like hideAddMenu, but only buttons currently shown are queued behind showLayers, and
	 * the whole chain ends INVISIBLE instead of GONE.
	 */
	public void hideLayerMenu() {
		findViewById(R.id.showLayers).clearAnimation();
		findViewById(R.id.layer_up_btn).clearAnimation();
		findViewById(R.id.layer_down_btn).clearAnimation();
		findViewById(R.id.layer_del_btn).clearAnimation();
		View v = findViewById(R.id.showLayers);
		if(v.isShown()) {
			Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.btn_scale_down_pop);
			ani.setDuration(100);
			mDownAniListener.setAni(R.anim.btn_scale_down_pop);
			mDownAniListener.setDuration(100);
			mDownAniListener.setView(v);
			mDownAniListener.setVisible(View.INVISIBLE);
			
			if(findViewById(R.id.layer_up_btn).isShown())
				mDownAniSets.add(findViewById(R.id.layer_up_btn));
			if(findViewById(R.id.layer_down_btn).isShown())
			mDownAniSets.add(findViewById(R.id.layer_down_btn));
			if(findViewById(R.id.layer_del_btn).isShown())
				mDownAniSets.add(findViewById(R.id.layer_del_btn));
			v.startAnimation(ani);
			ani.setAnimationListener(mDownAniListener);
		}
		
	}

	private View findViewById(int layout) {
		return mMainView.findViewById(layout);
	}
	public boolean isColorLineOpened() {
		return mColorlineOpened;
	}
	
	public boolean isRotateLineOpened() {
		return mRotatelineOpened;
	}

	/**
	 * Closes the first open drawer it finds and reports whether there was one.
	 */
	boolean CloseCurrentDrawer() {
		SlidingDrawer drawer = getOpenedDrawer();
		if(drawer!=null){
			drawer.animateClose();
			return true;
		}
		return false;
	}
	SlidingDrawer getOpenedDrawer() {
		// Checked in this order, and the first open one wins; each id must resolve to a
		// SlidingDrawer in the main view.
		int[] drawers = {R.id.adjustdrawer,R.id.filterdrawer,R.id.layersdrawer,R.id.stickerdrawer};
		SlidingDrawer drawer=null;
		for(int drawerid:drawers) {
			drawer = (SlidingDrawer)mMainView.findViewById(drawerid);
			if(drawer.isOpened()) return drawer;
		}
		return null;
	}
	
	boolean isSlidingDrawerOpen() {
		return (getOpenedDrawer()!=null);
	}
	void editMenuDisable() {
		// The ad becomes GONE and frees its space, while the help line becomes INVISIBLE and keeps
		// its space.
		findViewById(R.id.adView).setVisibility(View.GONE);
		hideHeadLine();
		findViewById(R.id.helpline).setVisibility(View.INVISIBLE);
		((PhotoCanvasView)mMainView.findViewById(R.id.MainImageView)).setObjectSelectable(false);	
	}

	void editMenuEnable() {
		// The ad comes back only when MarketHelper.isCommercial is false.
		if(!MarketHelper.isCommercial)
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		showHeadLine();
		findViewById(R.id.helpline).setVisibility(View.VISIBLE);
		((PhotoCanvasView)mMainView.findViewById(R.id.MainImageView)).setObjectSelectable(true);
	}
	/**
	 * The panel scales in, and the children of each of its direct ViewGroup children are queued so
	 * they pop in one by one. Direct children that are not groups are not queued. v must be a
	 * ViewGroup. Example: a panel with one row of four buttons queues those four.
	 */
	void menuShowAnimation(View v) {
		Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_bounce);
		v.startAnimation(ani);
		v.setVisibility(View.VISIBLE);
		ani.setAnimationListener(mAniListener);
		ViewGroup vg = (ViewGroup)v; 
		for(int i =0;i<vg.getChildCount();++i) {
			if(vg.getChildAt(i) instanceof ViewGroup) {
				ViewGroup cvg = (ViewGroup)vg.getChildAt(i);
				for(int j =0;j<cvg.getChildCount();++j) {
					mAniSets.add(cvg.getChildAt(j));
				}
			}
		}
	}
	void menuHideAnimation(View v) {
		Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.scale_down_bounce);
		v.startAnimation(anim);
		// The view is found again by id when the animation ends, so v needs an id that is unique
		// within the main view.
		final int vid = v.getId();
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				View v = mMainView.findViewById(vid);
				v.clearAnimation();
				v.setVisibility(View.INVISIBLE);
			}
		});
	}
	void showCutMenu() {
		View v;
		
		v = mMainView.findViewById(R.id.cut_menu);
		menuShowAnimation(v);
		// Shape choices go to the activity. Apply crops the canvas and re-centres it; cancel turns
		// off the guide and rotation and restores the matrix.
		v.findViewById(R.id.rect).setOnClickListener(mApp);
		v.findViewById(R.id.round_rect).setOnClickListener(mApp);
		v.findViewById(R.id.oval).setOnClickListener(mApp);
		v.findViewById(R.id.custom).setOnClickListener(mApp);
		v.findViewById(R.id.customdraw).setOnClickListener(mApp);
		v.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
				phov.Crop();
				phov.setScale(PhotoView.ScaleMode.CENTER);
				v.clearAnimation();
				hideCutMenu();
			}
			
		});
		
		// This handler is set again on every opening and replaces the previous one; tapping
		// switches the canvas to erase mode.
		mMainView.findViewById(R.id.erasemode).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
				phov.setEraseMode(true);
				phov.invalidate();
			}
			
		});
		Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.btn_scale_bounce);
		mMainView.findViewById(R.id.erasemode).startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener(){

			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				// The erase-mode button becomes VISIBLE only after its bounce animation ends.
				mApp.findViewById(R.id.erasemode).setVisibility(View.VISIBLE);
				mApp.findViewById(R.id.erasemode).clearAnimation();
			}
			
		});
		
		v.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
				phov.showCanvasGuide(false);
				phov.setRotatable(false);
				phov.restoreMatrix();
				v.clearAnimation();
				hideCutMenu();
			}
			
		});
		editMenuDisable();
	}

	void hideCutMenu() {
		View menu = mMainView.findViewById(R.id.cut_menu);
		((PhotoCanvasView)mMainView.findViewById(R.id.MainImageView)).setShape( null);	
		menuHideAnimation(menu);
		hideRoundRectSize();
		hideSelectSizeMenu();
		Ani.hideScaleDown(mMainView.findViewById(R.id.erasemode));
		editMenuEnable();
	}
	void showSelectSizeMenu(){
		View v = mMainView.findViewById(R.id.select_pen_menu);
		mMainView.findViewById(R.id.Share).setVisibility(View.INVISIBLE);
		final SeekBar rs = (SeekBar)v.findViewById(R.id.pen_size);
		final PhotoCanvasView phov  =(PhotoCanvasView) mMainView.findViewById(R.id.MainImageView);
		// The two mode buttons switch the canvas between drawing and erasing the selection.
		v.findViewById(R.id.erase_mode).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phov.setSelectDrawMode(PhotoCanvasView.SEL_MODE.eSEL_DRAW_ERASE);
			}
			
		});
		v.findViewById(R.id.draw_mode).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phov.setSelectDrawMode(PhotoCanvasView.SEL_MODE.eSEL_DRAW);
			}
			
		});
		// The bar runs from 0 to 1000 and starts at the current stroke; a SeekBar clamps larger
		// values to its maximum. Only user moves set the stroke.
		rs.setMax(1000);
		rs.setProgress((int)(phov.getStroke()));
		rs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser) {
					phov.setStroke(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		Animation ani =AnimationUtils.loadAnimation(v.getContext(), R.anim.trans_down_bounce);
		v.startAnimation(ani);
		v.setVisibility(View.VISIBLE);
		ani.setAnimationListener(mAniListener);

	
	}
	void hideSelectSizeMenu() {
		// The canvas selection mode, draw mode and drawing are reset before the menu slides up.
		mPhotoView.setSelectDrawMode(PhotoCanvasView.SEL_MODE.eSEL_NONE);
		mPhotoView.setDrawMode(false);
		mPhotoView.drawReset();
		hideTopMenu(R.id.select_pen_menu);
	}

	void showMessageRes(int resid) {
		// Wraps the text resource in a white, centred TextView and shows it through showPopup.
		TextView txt = new TextView(mApp);
		txt.setText(resid);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		showPopup(txt);
	}
	
	void showPopup(View v) {
		// Does nothing when the layout has no popup background.
		RelativeLayout dlgbg = (RelativeLayout)mMainView.findViewById(R.id.popupdlg_bg);
		View dlg = findViewById(R.id.popupdlg);
		if(dlg!=null)dlg.clearAnimation();
		if(dlgbg!=null) {
			// Removing every child first means only one popup is shown at a time.
			dlgbg.removeAllViews();
			dlgbg.clearAnimation();
			dlgbg.bringToFront();
			// swallow touches behind the popup
			dlgbg.setOnTouchListener(new View.OnTouchListener() {
				
				// Consumes every touch so views under the popup background receive nothing; a tap closes it.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch so views under the background receive nothing; lifting
					// the finger closes the popup.
					if(event.getAction()==MotionEvent.ACTION_UP) hidePopup();
					return true;
				}
			});
			Animation ani = AnimationUtils.loadAnimation(mApp, R.anim.btn_scale_pop);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			dlgbg.addView(v,param);
			v.setBackgroundResource(R.drawable.dialog_bg);
			dlgbg.setVisibility(View.VISIBLE);
			v.setMinimumWidth(mApp.getResources().getDimensionPixelSize(R.dimen.msgdlg_min_width));
			v.setMinimumHeight(mApp.getResources().getDimensionPixelSize(R.dimen.msgdlg_min_height));
			v.startAnimation(ani);
			// The id is assigned so that hidePopup and the next showPopup can find this view.
			v.setId(R.id.popupdlg);
		}
	}
	void hidePopup() {
		RelativeLayout dlgbg = (RelativeLayout)findViewById(R.id.popupdlg_bg);
		View dlg = findViewById(R.id.popupdlg);
	
		Animation ani =AnimationUtils.loadAnimation(mApp, R.anim.btn_scale_down_pop);
		// Fill-before applies the starting transformation before the shrink begins.
		ani.setFillBefore(true);
		// With no popup on screen, this only logs an error.
		if(dlg==null) {
			Log.e("PHOTO","Popup Error!!!!");
		} else {
			dlg.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					// Once the popup is removed, the background is hidden so it stops catching
					// touches.
					dlg.clearAnimation();
					dlgbg.removeView(dlg);
					dlgbg.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	void hideRoundRectSize(){
		View v = mMainView.findViewById(R.id.round_rect_size_line);
		// Share is restored even when the bar was not showing.
		mMainView.findViewById(R.id.Share).setVisibility(View.VISIBLE);
		if(v.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.trans_up_bounce);
			v.startAnimation(anim);
			final int vid = v.getId();
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					View v = mMainView.findViewById(vid);
					v.clearAnimation();
					v.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	/**
	 * Slides any top menu with the given id up and away; Share is restored regardless of whether
	 * that menu was showing.
	 */
	void hideTopMenu(int id)
	{
		View v = mMainView.findViewById(id);
		mMainView.findViewById(R.id.Share).setVisibility(View.VISIBLE);
		if(v.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.trans_up_bounce);
			v.startAnimation(anim);
			final int vid = v.getId();
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					View v = mMainView.findViewById(vid);
					v.clearAnimation();
					v.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Holds the state for a queued animation chain: the animation resource, the view waiting for
	 * its final visibility, the visibility to apply and the duration. Its own callbacks do
	 * nothing; the two fields above override onAnimationEnd.
	 */
	class AniListener implements Animation.AnimationListener {
		protected View mView;
		/**
		 * The defaults suit pop-in chains, so show methods need no setup; hide methods override
		 * them, and init() brings them back when a queue empties.
		 */
		protected int mAni = R.anim.btn_scale_bounce;
		protected int mVisible = View.VISIBLE;
		/**
		 * 0 keeps the duration set in the resource.
		 */
		protected int mDuration = 0;
		public void init() {
			mAni = R.anim.btn_scale_bounce;
			mView = null;
			mVisible = View.VISIBLE;
			mDuration = 0;
		}
		public void setAni(int ani) {
			mAni = ani;
		}
		public void setView(View v) {
			mView = v;
		}
		public void setVisible(int visible) {
			mVisible = visible;
		}
		public void setDuration(int duration) {
			mDuration = duration;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	};
}
