/*
 * Builds a two-page pager screen with a floating menu for the camera, the gallery picker and frame
 * creation, and a photo grid for choosing pictures to fill a chosen frame. Picking a frame on the
 * second page shows the grid and a confirm bar, queries MediaStore for every image, and fills an
 * ImageAdapter whose cells each get an AsyncImageLoader. Loaders wait in mTaskQueue, and
 * mTaskHandler moves them into mExecuteTaskQueue as running tasks. Each finished loader pumps the
 * handler again. Tapped cells collect in mSelectItemList, and launch sends their paths with the
 * frame's layout id to ImageEditActivity.
 */
package com.dralator.cartoonmaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dralator.cartoonmaker.GNewFileFragment.OnSelectFrameListener;
import com.dralator.imageeditor.ImageEditActivity;
import com.dralator.imagesdk.utils.DebugUtils;
import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registered as the click listener for the camera, gallery and create-frame buttons, and passed to
 * the date-list fragment as its mode-click listener, so all these clicks land in onClick.
 */
public class GPagerActivity extends FragmentActivity implements OnClickListener {

    /**
     * Page 0 is the date list fragment and page 1 is the new-file (frame) fragment, matching the
     * two branches of MyAdapter.getItem.
     */
    static final int NUM_ITEMS = 2;
    MyAdapter mAdapter;
    ViewPager mPager;

    /**
     * Cache for getListener; it stays null until the first call creates it.
     */
    GNewFileFragment.OnSelectFrameListener mListener;

    /**
     * Reassigned every time MyAdapter.getItem(0) runs, and getItemPosition compares pages against
     * this reference.
     */
    GFileDateListFragment mDateFileList;

    /**
     * Looked up again by setItemListener and by each frame-selection handler before it is used, so
     * it is only valid after a frame has been picked.
     */
    private GridView mGridView;
    /**
     * Held so that the next Gallery call can stop managing and close it before it queries again.
     */
    private Cursor mImageCursor;
    private OnSelectImageListener mSelectListener;

    /**
     * Loaders created by getView that have not been started yet, in FIFO order.
     */
    private LinkedList<AsyncImageLoader> mTaskQueue = new LinkedList<AsyncImageLoader>();
    /**
     * Loaders already executed whose onPostExecute has not run yet. Its size is what limits the
     * handler.
     */
    private LinkedList<AsyncImageLoader> mExecuteTaskQueue = new LinkedList<AsyncImageLoader>();

    /**
     * Stays at the default frame layout until a frame is selected, and then holds the Integer
     * taken from that frame view's tag.
     */
    private int mSelectLayoutId = R.layout.frame1_01;
    /**
     * Images currently picked in the grid, in tap order, capped at nine by the click handler.
     */
    ArrayList<ImageData> mSelectItemList = new ArrayList<ImageData>();

    /**
     * Set by the OnSelected callback to the list it receives, which is mSelectItemList itself, so
     * both names refer to one list.
     */
    ArrayList<ImageData> selectedlist;

    // Grid List 표시 방식
    int mMode = 1;

    /**
     * True between menuOpen and menuClose. Both methods check it, so calling either one twice in a
     * row does nothing the second time.
     */
    boolean mMenuOpened = false;

    // Starts queued loaders, keeping at most 10 running at once
    private Handler mTaskHandler = new Handler() {
        // Any message starts the drain; the message content is never read.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (mTaskQueue) {
                // Example: with 15 loaders queued and none running, the loop starts 10 and breaks,
                // leaving 5. Each later onPostExecute removes itself and sends a message, and that
                // message starts one more.
                while (mTaskQueue.size() > 0) {
                    AsyncImageLoader task = mTaskQueue.removeFirst();
                    task.execute();
                    synchronized (mExecuteTaskQueue) {
                        mExecuteTaskQueue.add(task);
                    }
                    // The size is checked after adding, so the loop stops as soon as the running
                    // set reaches 10.
                    if (mExecuteTaskQueue.size() >= 10)
                        break;
                }
            }
        }
    };

    public interface OnSelectImageListener {
        public void OnSelected(ArrayList<ImageData> list);
    }

    /**
     * Decodes one image file off the UI thread and paints it into a grid cell. getView keeps it in
     * the cell's tag, so a recycled cell can find and cancel or reuse it.
     */
    private class AsyncImageLoader extends AsyncTask<Object, Void, Bitmap> {

        /**
         * getView compares this with the ImageData id to tell whether a recycled cell is still
         * waiting for the same image.
         */
        private Integer mId = null;
        private Integer mOrientation = null;
        private String mPath = null;
        private ImageView imageview;
        /**
         * When true, onPostExecute makes the view visible and fades it in, undoing the invisible
         * state getView left it in.
         */
        boolean enable_animation = false;

        public AsyncImageLoader(ImageView imageview, Boolean animation) {
            enable_animation = animation;
            this.imageview = imageview;
        }

        public void setImageView(ImageView v) {
            this.imageview = v;
        }

        public Integer getId() {
            return mId;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public void setId(Integer id) {
            this.mId = id;
        }

        public void setOrientation(Integer orientation) {
            mOrientation = orientation;
        }

        public Integer getOrientation() {
            return mOrientation;
        }

        @Override
        protected void onPreExecute() {
            if (enable_animation) {
            }

        };

        @Override
        protected void onPostExecute(Bitmap result) {
            // The loader leaves the running set before anything else, so the handler message sent
            // below can start a replacement.
            synchronized (mExecuteTaskQueue) {
                mExecuteTaskQueue.remove(this);
            }
            // getView detaches a cancelled loader from its view. Such a loader paints nothing and
            // only pumps the queue.
            if (imageview == null) {
                mTaskHandler.sendEmptyMessage(0);
                return;
            }

            if (isCancelled() == false) {
                // The bitmap currently shown is recycled before the new one replaces it, freeing
                // its pixel memory at once instead of waiting for the collector.
                if (imageview.getDrawable() != null) {
                    BitmapDrawable dr = (BitmapDrawable) imageview.getDrawable();
                    if (dr != null && dr.getBitmap() != null) {
                        dr.getBitmap().recycle();
                    }
                }
                imageview.setScaleType(ScaleType.CENTER_CROP);
                imageview.setImageBitmap(result);
            }
            // This runs even when the task was cancelled, so a cancelled loader that still has a
            // view makes it visible again.
            if (enable_animation) {
                imageview.setVisibility(View.VISIBLE);
                imageview.startAnimation(AnimationUtils.loadAnimation(GPagerActivity.this, android.R.anim.fade_in));
            }
            // Clearing the tag means a later getView for this cell finds no pending loader and
            // queues a fresh one.
            imageview.setTag(null);
            mTaskHandler.sendEmptyMessage(0);
        }

        // A cancelled loader gets onCancelled instead of onPostExecute; it still has to leave the
        // running set and pump the queue.
        @Override
        protected void onCancelled(Bitmap result) {
            onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap bm = null;
            // Read once, as getView may detach the view meanwhile.
            ImageView view = imageview;
            if (isCancelled()) {
                bm = null;
            } else if (view == null) {
                bm = null;
            } else {
                try {
                    // The view's current width is passed as the target size, so the decode is
                    // scaled to the cell rather than to the full photo.
                    bm = PhotoUtils.SafeDecodeBitmapFile(mPath, view.getWidth());
                    DebugUtils.logHeap();
                    if (bm == null) {
                        PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground decode image is null "
                                + mPath + " " + this);
                    } else {
                        DebugUtils.logHeap();
                    }
                } catch (OutOfMemoryError e) {
                    PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground decode image is null "
                            + mPath + " " + this);
                    bm = null;
                }
            }

            return bm;

        }

    }

    /**
     * Only setItemListener calls this, and it installs a callback that records the selection list
     * in selectedlist.
     */
    void setOnSelectImageListener(OnSelectImageListener l) {
        mSelectListener = l;
    }

    /**
     * Plays a scale animation on the menu background, then makes each of the three buttons visible
     * and slides it out from the position of the tapped view v to its own layout position.
     */
    void menuOpen(View v) {
        if (mMenuOpened == false) {
            try {
                View bani = findViewById(R.id.bani);
                bani.clearAnimation();
                Animation sc = AnimationUtils.loadAnimation(this, R.anim.scale_ani);
                sc.setFillAfter(false);
                bani.startAnimation(sc);

                View b = findViewById(R.id.Camerabtn);
                b.setVisibility(View.VISIBLE);
                // Example: if v is at x=500 and the camera button at x=300, the animation starts
                // 200 px to the right (over v) and ends at 0, its real place.
                float x = v.getX() - b.getX();
                float y = v.getY() - b.getY();
                TranslateAnimation ani = new TranslateAnimation(x, 0, y, 0);
                ani.setDuration(300);
                b.startAnimation(ani);

                b = findViewById(R.id.Gallerybtn);
                b.setVisibility(View.VISIBLE);
                x = v.getX() - b.getX();
                y = v.getY() - b.getY();
                TranslateAnimation ani1 = new TranslateAnimation(x, 0, y, 0);
                ani1.setDuration(300);
                b.startAnimation(ani1);

                b = findViewById(R.id.CreateFramebtn);
                b.setVisibility(View.VISIBLE);
                x = v.getX() - b.getX();
                y = v.getY() - b.getY();
                TranslateAnimation ani2 = new TranslateAnimation(x, 0, y, 0);
                ani2.setDuration(300);
                b.startAnimation(ani2);
            } catch (NoSuchMethodError e) {
                findViewById(R.id.Camerabtn).setVisibility(View.VISIBLE);
                findViewById(R.id.Gallerybtn).setVisibility(View.VISIBLE);
                findViewById(R.id.CreateFramebtn).setVisibility(View.VISIBLE);
            }
            // The flag is set after the animations start; the buttons are already visible, so a
            // second tap goes to menuClose.
            mMenuOpened = true;
        }
    }

    /**
     * The argument is never read. The target point is always the view with id menubtn, which is
     * why onClick can pass null.
     */
    void menuClose(View vv) {
        if (mMenuOpened) {
            try {
                View bani = findViewById(R.id.bani);
                bani.clearAnimation();
                Animation sc = AnimationUtils.loadAnimation(this, R.anim.scale_down_ani);
                sc.setFillBefore(true);
                sc.setFillAfter(false);
                bani.startAnimation(sc);

                View v = findViewById(R.id.menubtn);
                View b = findViewById(R.id.Camerabtn);
                // The offset from the menu button to this button is negated, so each button slides
                // from its own place back onto the menu button.
                float x = b.getX() - v.getX();
                float y = b.getY() - v.getY();
                TranslateAnimation ani = new TranslateAnimation(0, -x, 0, -y);
                ani.setDuration(300);
                ani.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The button is hidden only when its slide ends, so it stays visible while
                        // it moves.
                        findViewById(R.id.Camerabtn).setVisibility(View.INVISIBLE);

                    }
                });
                b.startAnimation(ani);

                b = findViewById(R.id.Gallerybtn);
                b.setVisibility(View.VISIBLE);
                x = b.getX() - v.getX();
                y = b.getY() - v.getY();
                TranslateAnimation ani1 = new TranslateAnimation(0, -x, 0, -y);
                ani1.setDuration(300);
                ani1.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.Gallerybtn).setVisibility(View.INVISIBLE);

                    }
                });
                b.startAnimation(ani1);

                b = findViewById(R.id.CreateFramebtn);
                x = b.getX() - v.getX();
                y = b.getY() - v.getY();
                TranslateAnimation ani2 = new TranslateAnimation(0, -x, 0, -y);
                ani2.setDuration(300);
                ani2.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.CreateFramebtn).setVisibility(View.INVISIBLE);

                    }
                });
                b.startAnimation(ani2);
            } catch (NoSuchMethodError e) {

                findViewById(R.id.Camerabtn).setVisibility(View.INVISIBLE);
                findViewById(R.id.Gallerybtn).setVisibility(View.INVISIBLE);
                findViewById(R.id.CreateFramebtn).setVisibility(View.INVISIBLE);
            }
            // The flag flips at once, even though the buttons vanish only when their 300 ms
            // animations end.
            mMenuOpened = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the pager, the tab strip, the menu buttons, the grid
        // (localfilelist) and the confirm bar (m_confirm, m_cancel, m_next) that later methods
        // look up by id.
        setContentView(R.layout.fragment_pager);

        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        pts.setTextColor(Color.parseColor("#7f7f7f"));
        pts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        pts.setDrawFullUnderline(true);
        // Adds a blank view, 20 px high and full width, to the tab strip, which makes the strip
        // taller; the page titles are empty strings.
        pts.addView(new View(this), ViewGroup.LayoutParams.MATCH_PARENT, 20);
        pts.setTabIndicatorColor(Color.parseColor("#367CC2"));
        findViewById(R.id.CreateFramebtn).setOnClickListener(this);
        findViewById(R.id.Gallerybtn).setOnClickListener(this);
        findViewById(R.id.Camerabtn).setOnClickListener(this);
        // The menu button toggles on mMenuOpened instead of using the activity's onClick, whose
        // first step closes the menu.
        findViewById(R.id.menubtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuOpened == false) {
                    menuOpen(v);
                } else {
                    menuClose(v);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a frame listener is attached again after the activity returns
        // from the editor or the camera.
        setFrameListener();

        Log.d("TOUCH", "onResume Pager");

    }

    void setFrameListener() {
        // MyAdapter.getItem(1) builds a new GNewFileFragment on each call, so the listener is
        // attached to the instance created here.
        GNewFileFragment f = (GNewFileFragment) mAdapter.getItem(1);
        if (f == null) {
            Log.d("TOUCH", "setFrameListener null!!");
        } else {

            f.setOnSelectFrameListener(new OnSelectFrameListener() {

                @Override
                public void onSelectFrame(View frame) {
                    // The grid is fetched again here, because mGridView has no value before the
                    // first frame selection.
                    mGridView = (GridView) findViewById(R.id.localfilelist);
                    mGridView.setVisibility(View.VISIBLE);
                    if (findViewById(R.id.m_confirm).isShown() == false) {
                        Animation ani = AnimationUtils.loadAnimation(findViewById(R.id.m_confirm).getContext(),
                                R.anim.scale_bounce);
                        findViewById(R.id.m_confirm).startAnimation(ani);
                        findViewById(R.id.m_confirm).setVisibility(View.VISIBLE);
                    }
                    mGridView.startAnimation(AnimationUtils.loadAnimation(GPagerActivity.this, android.R.anim.fade_in));
                    // The padding for selected cells is read before Gallery fills the adapter, so
                    // getView has it when the first cells are drawn.
                    mSelectPadding = getResources().getDimensionPixelSize(R.dimen.img_select_padding);
                    // Click handling and the selection callback are installed before the grid is
                    // filled. Each frame selection replaces the earlier listeners.
                    setItemListener();
                    Gallery();

                    // The selected frame's tag must hold an Integer layout id, or this cast
                    // throws. The id is passed to ImageEditActivity as "layout".
                    mSelectLayoutId = (Integer) frame.getTag();

                    // The cancel button clears the selection and hides the grid and the confirm
                    // bar, but keeps the chosen layout id.
                    findViewById(R.id.m_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelSelected();
                            hideConfirm();
                        }
                    });
                    findViewById(R.id.m_next).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launch();
                        }
                    });

                }
            });
        }
    }

    public void launch() {
        // The editor receives the picked images as ACTION_SEND_MULTIPLE with their file paths
        // parsed as Uris, plus the extras INTERNAL and layout.
        Intent intent = new Intent(this, ImageEditActivity.class);

        ArrayList<Uri> files = new ArrayList<Uri>();

        // selectedlist stays null until the first tap in the grid. In that case an empty stream
        // list is sent.
        if (selectedlist != null)
            for (ImageData item : selectedlist) {
                // The Uris are copied out before cancelSelected below clears the shared list,
                // which is why the order of these steps matters.
                files.add(Uri.parse(item._path));
            }

        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra("INTERNAL", true);
        intent.putExtra("layout", mSelectLayoutId);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Called before startActivity, so the fade requests the transition for the activity being
        // launched.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);

        // The selection is dropped once the editor has been started, so coming back shows an empty
        // choice.
        hideConfirm();
        cancelSelected();
    }

    @Override
    public void onClick(View v) {

        // Every click first closes the floating menu. menuClose ignores its argument and does
        // nothing if the menu is already closed.
        menuClose(null);
        switch (v.getId()) {
            // grid_mode reaches here through the date-list fragment's mode-click listener. Setting
            // mMode to 0 makes getItemPosition return POSITION_NONE for every page, so the pager
            // rebuilds both pages after the date list is removed.
            case R.id.grid_mode:
                if (mMode != 0) {
                    mMode = 0;
                    getSupportFragmentManager().beginTransaction().remove(mDateFileList).commit();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.Camerabtn:
            	
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes its photo to temp.jpg at the root of external storage, the
                // same path onActivityResult later passes on.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg")));
                // Request codes are enum ordinals: TAKE_GALLERY is 0 and TAKE_CAMERA is 1.
                startActivityForResult(intent, Request.TAKE_CAMERA.ordinal());
                break;
            case R.id.Gallerybtn:
            
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                intent1.setType("image/*");
                startActivityForResult(intent1, Request.TAKE_GALLERY.ordinal());

                break;
            case R.id.CreateFramebtn:

                // Moves the pager to the frame page with a smooth scroll.
                mPager.setCurrentItem(1, true);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled capture or pick, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == Request.TAKE_CAMERA.ordinal()) {

                Intent intent = new Intent(this, GPhotoAppActivity.class);
                // type "temp" marks the image as the camera's temporary file, in contrast to the
                // gallery branch, which sends a uri instead.
                intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg");
                intent.putExtra("type", "temp");
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(intent);

            } else if (requestCode == Request.TAKE_GALLERY.ordinal()) {
                // The picked content Uri is turned into a file path for GPhotoAppActivity and is
                // also sent as-is under uri.
                Uri currImageURI = data.getData();

                Intent intent = new Intent(this, GPhotoAppActivity.class);
                intent.putExtra("path", PhotoUtils.getRealPathFromURI(this, currImageURI));
                intent.putExtra("uri", currImageURI);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(intent);
            } else {
                // Any other request code returns to the first page and, unless grid mode is on,
                // reloads the date list.
                mPager.setCurrentItem(0, true);
                if (mMode != 0)
                    if (mDateFileList != null)
                        mDateFileList.Gallery();
            }
        }

    }

    /**
     * Supplies the two pages. getItem runs only when FragmentPagerAdapter has no fragment for a
     * page, and setFrameListener also calls it directly.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public int getItemPosition(Object object) {
            // In grid mode every page reports POSITION_NONE, so notifyDataSetChanged makes the
            // pager rebuild them.
            if (mMode == 0)
                return POSITION_NONE;

            // Otherwise only the current date-list fragment is kept; any other page object is
            // rebuilt.
            if (object == mDateFileList)
                return POSITION_UNCHANGED;

            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            if (position == 0) {

                // A new fragment replaces the stored reference on each call, so mDateFileList
                // always points at the latest date list built.
                mDateFileList = new GFileDateListFragment();
                mDateFileList.setOnModeClickListener(GPagerActivity.this);
                mDateFileList.setOnViewTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the date list closes the floating menu.
                        menuClose(findViewById(R.id.menubtn));

                        // Returning false leaves the touch unconsumed, so the list still scrolls
                        // and handles clicks.
                        return false;
                    }
                });
                f = mDateFileList;

            } else if (position == 1) {

                f = new GNewFileFragment();
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty, so the tab strip shows only its indicator and underline.
            return "";

        }

    }

    enum Request {
        TAKE_GALLERY, TAKE_CAMERA
    }

    /**
     * Pixel padding that getView applies to selected cells. It is zero until the first frame
     * selection reads the dimension.
     */
    int mSelectPadding = 0;

    /**
     * Holds ImageData items and shows each one as a square cell whose bitmap comes from an
     * AsyncImageLoader.
     */
    private class ImageAdapter extends ArrayAdapter {
        public ImageAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int w = 0;
            try {
                // GridView.getColumnWidth is missing on older platforms. The fallback splits the
                // width into three columns.
                w = mGridView.getColumnWidth();
            } catch (NoSuchMethodError e) {
                // Example: a 1080 px grid with 30 px left padding gives (1080 - 60) / 3 = 340 px
                // per cell.
                w = (mGridView.getWidth() - (mGridView.getPaddingLeft() * 2)) / 3;
            }

            ImageView imageView;
            // A new cell starts with FIT_CENTER. onPostExecute switches it to CENTER_CROP when a
            // bitmap arrives.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ScaleType.FIT_CENTER);
            } else {
                imageView = (ImageView) convertView;
            }

            // Width and height are both the column width, so every cell is square.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, w);
            imageView.setLayoutParams(param);

            imageView.startAnimation(AnimationUtils.loadAnimation(GPagerActivity.this, android.R.anim.fade_out));

            final ImageData imgData = (ImageData) getItem(position);

            // The padding is set from the item's flag on every bind, so a recycled cell does not
            // keep the selection look of the image it showed before.
            if (imgData.mSelected) {
                imageView.setPadding(mSelectPadding, mSelectPadding, mSelectPadding, mSelectPadding);
            } else {
                imageView.setPadding(0, 0, 0, 0);
            }

            // Reuse the pending loader when the recycled view already targets this image
            AsyncImageLoader previmg = (AsyncImageLoader) imageView.getTag();
            if (previmg != null) {
                // The same image is still loading into this cell, so no new loader is made. A lone
                // queued task is pumped so that it starts.
                if (previmg.getId() != null && previmg.getId().intValue() == imgData._id) {

                    if (mTaskQueue.size() == 1)
                        mTaskHandler.sendEmptyMessage(0);
                    return imageView;
                } else {

                    // Cancelling without interrupting still lets the decode finish, but with the
                    // view detached its result is not drawn into this cell, and a loader that has
                    // not started is dropped from the queue.
                    previmg.cancel(false);
                    previmg.setImageView(null);
                    mTaskQueue.remove(previmg);

                }
            }

            final AsyncImageLoader imgloader = new AsyncImageLoader(imageView, true);
            try {
                imgloader.setId(imgData._id);
                imgloader.setPath(imgData._path);
                imgloader.setOrientation(imgData._orientation);

                // The add and the check for a pending message share the queue lock, so a burst of
                // getView calls sends only one handler message.
                synchronized (mTaskQueue) {
                    mTaskQueue.add(imgloader);
                    if (mTaskHandler.hasMessages(0) == false)
                        mTaskHandler.sendEmptyMessage(0);
                }

            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
            // The cell remembers its loader so the next bind of this cell can reuse or cancel it.
            imageView.setTag(imgloader);

            imageView.startAnimation(AnimationUtils.loadAnimation(GPagerActivity.this, android.R.anim.fade_out));
            // The cell stays invisible and empty until its loader finishes and fades it in.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageBitmap(null);

            return imageView;
        }
    }

    public void Gallery() {
        String selection = "";
        String[] selectionArgs = null;
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION };
        // The rows of the previous query were copied into its adapter, so its cursor is closed.
        if (mImageCursor != null) {
            stopManagingCursor(mImageCursor);
            mImageCursor.close();
        }
        // Newest images come first because the query sorts by modification date in descending
        // order.
        mImageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");


        if (mImageCursor != null) {

            final ImageAdapter adapter = new ImageAdapter(GPagerActivity.this, 0);

            // The cursor starts before the first row, so it is moved before the first read.
            mImageCursor.moveToFirst();

            mGridView.setAdapter(adapter);
            // Each row is copied into an ImageData with its id, file path and orientation,
            // unselected.
            for (int i = 0; i < mImageCursor.getCount(); i++) {
                final ImageData imgData = new ImageData();
                imgData.mSelected = false;
                imgData._id = mImageCursor.getInt(mImageCursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                int column_index = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                imgData._orientation = mImageCursor.getInt(mImageCursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                imgData._path = mImageCursor.getString(column_index);

                adapter.add(imgData);
                mImageCursor.moveToNext();
                // Notifying inside the loop redraws the grid after each added row, so cells appear
                // while rows are still being read.
                adapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Installs the grid's tap handler and the selection callback. It must run before any tap,
     * because the handler uses mSelectItemList and the callback.
     */
    void setItemListener() {
        mGridView = (GridView) findViewById(R.id.localfilelist);

        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item comes from the adapter rather than from the view, so its mSelected flag
                // keeps the state across cell recycling.
                final ImageData item = (ImageData) parent.getAdapter().getItem(position);

                if (item.mSelected) {
                    mSelectItemList.remove(item);
                    item.mSelected = false;
                } else {
                    // A tenth pick returns before anything changes: no flag, no callback and no
                    // padding.
                    if (mSelectItemList.size() >= 9)
                        return;
                    mSelectItemList.add(item);
                    item.mSelected = true;
                }
                // The callback receives the live list rather than a copy.
                if (mSelectListener != null)
                    mSelectListener.OnSelected(mSelectItemList);

                if (item.mSelected) {
                    // The tapped cell gets a fixed 30 px inset here, while getView uses
                    // mSelectPadding when the cell is bound again.
                    view.setPadding(30, 30, 30, 30);
                } else {
                    view.setPadding(0, 0, 0, 0);
                }
                view.invalidate();
                // The cell is remembered so cancelSelected can reset its padding.
                item.mView = view;

                Log.d("PHOTO", "Item Select " + position + " " + item.mSelected);
            }
        });

        setOnSelectImageListener(new OnSelectImageListener() {
            @Override
            public void OnSelected(ArrayList<ImageData> list) {
                int count = list.size();

                Log.d("PHOTO", "OnSelect " + count);
                // Because list is mSelectItemList, selectedlist keeps following later taps and the
                // clear in cancelSelected.
                selectedlist = list;
            }
        });
    }

    /**
     * Unmarks every picked item, resets the padding on the cell each one was last tapped in,
     * empties the list, and fades out and hides the grid.
     */
    public void cancelSelected() {
        for (ImageData item : mSelectItemList) {
            item.mSelected = false;
            // mView is set only by a tap, so every item in the list has one.
            item.mView.setPadding(0, 0, 0, 0);
            item.mView.invalidate();
        }
        mSelectItemList.clear();

        // The fade-out starts just before GONE takes the grid out of the layout.
        mGridView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mGridView.setVisibility(View.GONE);
    }

    /**
     * Plays the shrink-bounce animation on the confirm bar and hides it only when the animation
     * ends.
     */
    void hideConfirm() {
        Animation anim = AnimationUtils
                .loadAnimation(findViewById(R.id.m_confirm).getContext(), R.anim.scale_down_bounce);
        findViewById(R.id.m_confirm).startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before hiding, so the bar does not stay drawn in its
                // last animated state.
                View v = findViewById(R.id.m_confirm);
                v.clearAnimation();
                v.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Creates one cached handler that does the same work as setFrameListener's handler: show the
     * grid and confirm bar, then load the gallery.
     */
    public OnSelectFrameListener getListener() {
        if (mListener == null) {
            mListener = new OnSelectFrameListener() {

                @Override
                public void onSelectFrame(View frame) {
                    mGridView = (GridView) findViewById(R.id.localfilelist);
                    mGridView.setVisibility(View.VISIBLE);
                    if (findViewById(R.id.m_confirm).isShown() == false) {
                        Animation ani = AnimationUtils.loadAnimation(findViewById(R.id.m_confirm).getContext(),
                                R.anim.scale_bounce);
                        findViewById(R.id.m_confirm).startAnimation(ani);
                        findViewById(R.id.m_confirm).setVisibility(View.VISIBLE);
                    }
                    mGridView.startAnimation(AnimationUtils.loadAnimation(GPagerActivity.this, android.R.anim.fade_in));
                    mSelectPadding = getResources().getDimensionPixelSize(R.dimen.img_select_padding);
                    setItemListener();
                    Gallery();

                    // Same rule as in setFrameListener: the frame's tag must be an Integer layout
                    // id.
                    mSelectLayoutId = (Integer) frame.getTag();

                    findViewById(R.id.m_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelSelected();
                            hideConfirm();
                        }
                    });
                    findViewById(R.id.m_next).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launch();
                        }
                    });

                }
            };
        }
        return mListener;
    }

}
