/*
 * Shows one photo as a grid of small previews, one per filter type. preView takes the photo and
 * keeps a scaled copy, and every cell is sized to that copy and rendered from it. When getView
 * first meets a position, it allocates an empty bitmap, caches it in the adapter's preView array
 * and queues a FilterRunnable on a static pool shared by all instances. The result is posted back
 * to the UI thread, which checks that the cache still holds that bitmap and then shows it, masked
 * to a circle when drawCircle is set. preView must be called before cells can render, and recycle
 * frees every bitmap the view holds.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralator.cartoonmaker.FilterRunnable;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.NativeFilter.FilterType;
import com.dralator.imagesdk.utils.PhotoUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  화일터 Grid View
 *  사진의 작은 미리보기형태
 */
public class FilterGridView extends GridView {

    /**
     * When set, it replaces each cell's tag with the cell's position and receives the cell's
     * clicks.
     */
    private View.OnClickListener mItemClickListener;
    private int mItemHeight;
    private Thread mThread;
    private FilterAdapter mAdapter;
    /**
     * The photo handed to preView, owned here. mSrcBitmap is its scaled copy, which every filter
     * job reads and whose size becomes every cell's size.
     */
    private Bitmap mOrgBitmap;
    private Bitmap mSrcBitmap;
    static int GImageProcessor = 0;
    /**
     * Only stored and returned here, with -1 for no selection.
     */
    private int selectedFilter = -1;
    private boolean drawCircle=false;
    static int corePoolSize = 5;
    static int maxPoolSize = 10;
    static long keepAliveTime = 5000;
    /**
     * The queue is unbounded, so once five threads are busy, further jobs wait in the queue and no
     * extra threads start. The ten-thread maximum and the keep-alive only matter for threads above
     * the core five.
     */
    static ExecutorService threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public FilterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterGridView(Context context) {
        super(context);
    }

    public void setDrawCircle(boolean draw) {
        drawCircle = draw;
    }

    public void setSelectedFilter(int index) {
        selectedFilter = index;
    }

    public int getSelectedFilter() {
        return selectedFilter;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightSpec;
        int widthSpec;
        // expand to the full content height so the grid does not scroll on its own
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, View.MeasureSpec.AT_MOST);
        widthSpec = widthMeasureSpec;
        super.onMeasure(widthSpec, heightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writes the measured height back into the layout params, so the parent sizes the grid to
        // its full content.
        params.height = getMeasuredHeight();
    }
    /**
     * Frees the adapter's cached previews first, then the original and the scaled photo. The
     * fields are nulled so that a later preView call does not recycle them a second time.
     */
    public void recycle() {
        if( mAdapter != null )
            mAdapter.recycle();


        if( mOrgBitmap != null && !mOrgBitmap.isRecycled() ) {
            mOrgBitmap.recycle();
        }
        mOrgBitmap = null;
        if( mSrcBitmap != null && !mSrcBitmap.isRecycled() )
            mSrcBitmap.recycle();
        mSrcBitmap = null;

    }
    /**
     * Creates one adapter per view, lazily. The cache reset in preView only reaches an adapter
     * created here.
     */
    public FilterAdapter createAdapter() {
        if( mAdapter == null ) {
            mAdapter = new FilterAdapter();
        }
        return mAdapter;
    }

    public void setItemHeight(int h) {
        mItemHeight = h;
    }

    public void setItemClickListener(View.OnClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Takes ownership of src and recycles any earlier original and scaled copy. src must not be
     * null, because its size is read straight away. The adapter's previews of the earlier source
     * are dropped, so each position is rendered again from src.
     */
    public void preView(Bitmap src) {
        if( mOrgBitmap != null && !mOrgBitmap.isRecycled())
            mOrgBitmap.recycle();
        mOrgBitmap = src;
        if( mSrcBitmap != null && !mSrcBitmap.isRecycled() )
            mSrcBitmap.recycle();
        // The result sets each cell's layout size in getView.
        mSrcBitmap = PhotoUtils.getBoundBitmap(mOrgBitmap, mOrgBitmap.getWidth(), mOrgBitmap.getHeight());
        // The old previews are not recycled here. Cells still showing them recycle them in getView
        // when the cells are reused, because the new array no longer contains them.
        if( mAdapter != null )
            mAdapter.preView = new Bitmap[mAdapter.filterlist.length];
    }


    /**
     * Position i shows filterlist[i], and preView[i] caches its rendered preview, so both arrays
     * must keep the same length.
     */
    public class FilterAdapter extends BaseAdapter {

        /**
         * This order fixes the grid order and the position indices used by preView and by the
         * click tags.
         */
        FilterType[] filterlist = { FilterType.Original, FilterType.LightLeak_01,
                FilterType.LightLeak_02, FilterType.LightLeak_03, FilterType.LightLeak_04,
                FilterType.WhiteLight, FilterType.CoolClear, FilterType.GreenPaper,
                FilterType.YellowMint, FilterType.DeepRed, FilterType.BeautyMoon,
                FilterType.RedWine, FilterType.Mango, FilterType.ToneMap, FilterType.DeepHDR,
                FilterType.Beauty, FilterType.PinkLady, FilterType.DeepPink,
                FilterType.DeepColor, FilterType.DarkScene, FilterType.Lemon, FilterType.Savana,
                FilterType.EarlybirdFilter, FilterType.DarkBlue, FilterType.BlueMoon,
                FilterType.Magazine, FilterType.DarkArrow, FilterType.French, FilterType.Whiten,
                FilterType.RedLipsFilter, FilterType.VintageSunShineFilter,
                FilterType.VintageRedFilter, FilterType.LordKelvinFilter, FilterType.InkWellFilter,
                FilterType.Smoke, FilterType.NashVileFilter, FilterType.XPro, FilterType.Lomo,
                FilterType.Oil, FilterType.ComicFilter, FilterType.ComicEdge,
                FilterType.ComicColor, FilterType.PastelCartoonsFilter, FilterType.Invert,
                FilterType.Posterize, FilterType.Edge, FilterType.Crystal,
                FilterType.ComicGauFilter, FilterType.ComicArtFilter, FilterType.QuantizeComic,

                FilterType.PopArt, FilterType.PopArtBlueRain, FilterType.PopArtCherry,
                FilterType.PopArtEmerald, FilterType.PopArtRainbowV,
                FilterType.PopArtRainbowH, FilterType.PopArtTone, FilterType.OrangeFilter,
                FilterType.ComicOrange, FilterType.ComicColorContrast
        };

        /**
         * A null entry has not been requested yet. A non-null entry may still be being filled by a
         * pool thread.
         */
        Bitmap[] preView = new Bitmap[filterlist.length];
        int mSelected = -1;

        /**
         * Leaves preView null, which the result callback checks before it touches the cache.
         */
        public void recycle() {
            for(Bitmap del : preView ) {
                if( del != null && !del.isRecycled()) {
                    del.recycle();
                }
            }
            preView = null;
        }

        public void setSelect(int select) {
            mSelected = select;
        }

        @Override
        public int getCount() {

            return filterlist.length;
        }

        @Override
        public Object getItem(int position) {
            // May return null, or a bitmap whose filter job has not finished.
            return preView[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles every preview of the old list and allocates an empty cache sized to the new
         * one. Callbacks of jobs still running then find their bitmap missing and return.
         */
        public void setFilterList(FilterType[] list) {
            filterlist = list;
            if( preView != null )
                recycle();
            preView = new Bitmap[filterlist.length];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView img;

            img = (ImageView)convertView;

            if(img == null ) {
                img = new ImageView(getContext());
            }
            // A reused cell's old bitmap is recycled here, unless preView still caches it.
            if( img.getDrawable() != null ) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)img.getDrawable();
                if( bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled() && !Arrays.asList(preView).contains(bitmapDrawable.getBitmap()) )
                    bitmapDrawable.getBitmap().recycle();
            }

            // Clears the cell, so a reused cell does not show another position's preview while the
            // new one renders.
            img.setImageBitmap(null);
            img.setPadding(2, 2, 2, 2);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Holds the filter's ordinal. When a click listener is set, it is overwritten with the
            // position a few lines below.
            img.setTag(new Integer(filterlist[position].ordinal()));

            // Until preView has been called, cells are returned blank and without a layout size.
            if( mSrcBitmap == null ) return img;


            img.setLayoutParams(new AbsListView.LayoutParams(mSrcBitmap.getWidth(),  mSrcBitmap.getHeight()));
            if(mItemClickListener != null) {
                img.setTag(new Integer(position));
                img.setOnClickListener(mItemClickListener);
            }

            Bitmap bmOut = preView[position];

            // Rendering starts only on the first request for a position. Later calls show the
            // cached bitmap.
            if( bmOut == null ) {
                try {
                    // Same size as the source. ARGB_8888 keeps an alpha channel for the circle
                    // mask.
                    bmOut = Bitmap.createBitmap(mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    bmOut.setHasAlpha(true);
                }catch(OutOfMemoryError e) {
                    Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_LONG).show();
                    return img;
                }
                final NativeFilter filter = FilterFactory.createFilter(filterlist[position],getContext());

                // The factory can return null. The cell then stays blank and the position is
                // retried whenever it is shown.
                if(filter == null ) {
                    if( bmOut != null )
                        bmOut.recycle();
                    return img;
                }
                if( bmOut == null ) {
                    Toast.makeText(getContext(), "OutOfMem" , Toast.LENGTH_LONG ).show();
                    return img;
                }

                // Cached before the job finishes, so if getView is called again for this position
                // meanwhile, it shows the bitmap still being filled.
                preView[position] = bmOut;

                final FilterRunnable runnable = new FilterRunnable();
                runnable.setFilter(filter);
                // Every job reads the same scaled source, and several may read it at once.
                runnable.setSourceBitmap(mSrcBitmap);
                runnable.setDestBitmap(bmOut);
                runnable.setTag(img);
                runnable.setListener(new FilterRunnable.OnResultListener() {
                    @Override
                    public void onResult(final FilterRunnable result) {

                        // post moves the work onto the UI thread, whichever thread calls onResult,
                        // because both the cells and the cache are changed there.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The cell that shows this position now, as the grid may have
                                // given the job's cell to another position meanwhile. A preview
                                // that is no longer cached (new list or photo) is dropped.
                                ImageView img = (ImageView)getChildAt(position - getFirstVisiblePosition());
                                if( preView == null || preView[position] != result.getDest() )
                                    return;
                                // Locks the destination bitmap while it is copied into the circle
                                // and recycled.
                                synchronized (result.getDest()) {
                                    if( drawCircle ) {
                                        Bitmap bm = Bitmap.createBitmap(result.getDest().getWidth(), result.getDest().getHeight(), result.getDest().getConfig());
                                        Canvas c = new Canvas(bm);
                                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                        Paint p = new Paint();
                                        p.setColor(Color.WHITE);
                                        // For a 120x90 preview, w is 90, so the circle has radius
                                        // 36 and is centred at (60, 45).
                                        int w= Math.min(bm.getWidth(),bm.getHeight());
                                        c.drawCircle(bm.getWidth()/2, bm.getHeight()/2, w * 0.4f, p);
                                        // SRC_IN keeps the preview's pixels only where the white
                                        // circle was drawn, and everything outside the circle
                                        // stays transparent.
                                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                        if (!result.getDest().isRecycled()) {
                                            c.drawBitmap(result.getDest(),0,0,p);
                                        } else {
                                            Log.d("PHOTO"," Filter Bitmap recycled!!!");
                                        }
                                        // img is null when the position has scrolled off screen.
                                        // The cache is still updated, so the circle shows once the
                                        // position is drawn again.
                                        if( img != null )
                                            img.setImageBitmap(bm);
                                        // The circle takes the square preview's place in the
                                        // cache, and the square one is recycled.
                                        preView[position] = bm;
                                        result.getDest().recycle();
                                    } else if( img != null ) {
                                        // Without the circle, the filled destination itself is
                                        // shown, and it stays the cached entry.
                                        img.setImageBitmap(result.getDest());
                                    }
                                }
                            }
                        });

                    }
                });
                threadPoolExecutor.execute(runnable);
            } else {
                // The cached bitmap is shown as it is, whether or not its job has finished.
                img.setImageBitmap(bmOut);
            }
            return img;
        }
    }
}
