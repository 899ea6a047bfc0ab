/*
 * Builds a vertical gallery section for one date: a centred title row followed by rows of image
 * tiles on a four-column grid. LoadImage walks an ImageData array and picks one of eight row
 * shapes from makeLayout, based on how many items remain and a random draw. loadImageTask then
 * attaches a GAsyncImageTask to each tile. Tasks go into the shared GAsyncImageTaskManager and are
 * also tracked in mTaskList. Exec schedules the manager's execute call, while CancelLoad, tile
 * detachment and removeAllViews undo that work, and onLayout resizes tiles to the view's real
 * width once its bounds change.
 */
package com.dralator.cartoonmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class GDateFileListView extends LinearLayout
{
    /**
     * Receives the tapped tile view together with the ImageData that was bound to it in
     * loadImageTask.
     */
    public static interface OnItemClickListener
    {
        void onItemClicked(View v, ImageData data);
    }    
    
    /**
     * Posted by Exec and removed again by CancelLoad, so a cancel issued within the delay stops
     * the manager's execute call from running for this section.
     */
    Runnable callback = new Runnable()
    {        
        @Override
        public void run()
        {
            PhotoUtils.Log(mTitleView.getText()+" Exec Pre"+mTaskList.size());
            mTaskManager.execute();
            PhotoUtils.Log(mTitleView.getText()+" Executed"+mTaskList.size());
        }
    };
    
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    Handler mHandler = new Handler();
    
    private LinearLayout mDatev;
    private Date         mDate;
    private TextView mTitleView;
    private OnItemClickListener mItemClickListener;
    /**
     * Tasks started for this section's tiles. Entries leave it in CancelLoad or when their tile is
     * detached, and isRunning reports whether any remain.
     */
    private ArrayList<GAsyncImageTask> mTaskList = new ArrayList<GAsyncImageTask>();
    /**
     * The shared instance, so tasks from every section land in the same manager.
     */
    private GAsyncImageTaskManager mTaskManager = GAsyncImageTaskManager.instance;

    public GDateFileListView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mTitleView = new TextView(context);
        LayoutParams titleLP = new LayoutParams(LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.gallery_date_height));
        mTitleView.setLayoutParams(titleLP);
        // A negative id that matches none of the row ids (-1 to -8) that onLayout switches on, so
        // the title keeps its own size during relayout.
        mTitleView.setId(-999);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setBackgroundColor(Color.WHITE);
        mTitleView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Inflated without a parent; setDate fills its day, month and weekday text views.
        mDatev = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.date, null);
    }

    public GDateFileListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * caseid selects the row shape from makeLayout. For multi-tile rows, the tiles carry ids
     * 0..n-1 in the order makeLayout creates them, so data[i] is bound to the tile with id i. The
     * caller must pass exactly as many items as the shape has tiles. A null row adds nothing.
     */
    private void AddImageLayout(int caseid, final ImageData...data)
    {
        View linev = null;
        switch(caseid)
        {
            case 1:
                ImageView v = (ImageView)makeLayout(1);
                loadImageTask(v, data[0]);
                linev = v;
                break;
            default:
                LinearLayout l = (LinearLayout)makeLayout(caseid);
                if(l!=null)
                for(int i=0;i<data.length;i++)
                {
                    ImageView imagev = (ImageView)l.findViewById(i);
                    loadImageTask(imagev, data[i]);
                }
                linev = l;
                break;
        }
        if(linev!=null)
            addView(linev);
    }        
        
    /**
     * Removes the pending Exec callback first so the manager is not told to execute after the
     * cancel, then drains mTaskList front to back, cancelling each task in the shared manager.
     */
    public void CancelLoad()
    {
        mHandler.removeCallbacks(callback);
        PhotoUtils.Log(mTitleView.getText()+" CancelLoad Pre ");
        while(mTaskList.size()>0)
        {
            mTaskManager.cancel(mTaskList.remove(0));
        }
        PhotoUtils.Log(mTitleView.getText()+" CancelLoaded "+mTaskList.size());
    }

    /**
     * Returns an ImageView sized width x height with the given id, added to parent when one is
     * given. Equal sides give FIT_XY; a rectangle, such as the 3h x 2h tile of shapes 7 and 8,
     * gets CENTER_CROP so the image fills it without stretching.
     */
    private ImageView createImage(LinearLayout parent, int width,int height,int id)
    {
        ImageView v = new ImageView(getContext())
        {
            // On detach, the tile cancels the task stored in its tag, drops it from mTaskList and
            // recycles its bitmap. Removing a row this way keeps isRunning accurate.
            @Override
            protected void onDetachedFromWindow()
            {
                super.onDetachedFromWindow();
                GAsyncImageTask taskTag = (GAsyncImageTask)getTag();
                if(taskTag!=null)
                {
                    mTaskManager.cancel(taskTag);
                    mTaskList.remove(taskTag);
                    taskTag.recycleBitmap();
                }
            }
        };
        if(width==height)
            v.setScaleType(ImageView.ScaleType.FIT_XY);
        else
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        v.setBackgroundColor(Color.WHITE);
        v.setLayoutParams(param);
        v.setId(id);
        if(parent!=null)
            parent.addView(v);
        return v;
    }

    /**
     * Defers the manager's execute call by 300 ms through the handler; calling CancelLoad before
     * then discards it.
     */
    public void Exec()
    {
        mHandler.postDelayed(callback,300);
    }
    
    public GAsyncImageTaskManager getTaskManager()
    {
        return mTaskManager;
    }
    
    public boolean isRunning()
    {
        return mTaskList.size() > 0; 
    }

    /**
     * Consumes the array row by row. Each i+++1 reads data[i+1] and then advances i, so a row of k
     * images moves i forward by k-1 and the loop's i+=1 finishes the step. With six items, a
     * random draw of layout 3 uses data[0..4], leaving i at 5; one item then remains and becomes a
     * single full-width row. Two remaining items always form a pair, and three or four choose
     * among shapes that fit. An empty array adds no rows.
     */
    public void LoadImage(ImageData[] data)
    {
        PhotoUtils.Log(mTitleView.getText()+ " data Size "+data.length+" Task Size "+mTaskList.size());
        for(int i=0;i<data.length;i+=1)
        {
            int remain = data.length - i;
            switch(remain)
            {
                case 1:
                    AddImageLayout(1,data[i]);
                    break;
                case 2:                
                    AddImageLayout(5,data[i],data[i+++1]);
                    break;
                case 3:
                    Random random = new Random();
                    int n = random.nextInt(3);
                    switch(n)
                    {
                        case 0:
                            AddImageLayout(1,data[i]);
                            break;
                        case 1:
                            AddImageLayout(7,data[i],data[i+++1],data[i+++1]);
                            break;
                        case 2:
                            AddImageLayout(8,data[i],data[i+++1],data[i+++1]);
                            break;
                    }
                    break;
                case 4:
                    random = new Random();
                    n = random.nextInt(3);
                    switch(n)
                    {
                        case 0:
                            AddImageLayout(1,data[i]);
                            break;
                        case 1:
                            AddImageLayout(2,data[i],data[i+++1],data[i+++1],data[i+++1]);
                            break;
                        case 2:
                            AddImageLayout(5,data[i],data[i+++1]);
                            break;
                    }
                    break;                    
                default:
                {
                    // Five or more items remain here, so all eight shapes, the largest taking five
                    // images, can be filled.
                    int layoutCase = new Random().nextInt(8);
                    switch(layoutCase)
                    {
                        case 0:
                            AddImageLayout(1,data[i]);
                            break;
                        case 1:
                            AddImageLayout(2,data[i],data[i+++1],data[i+++1],data[i+++1]);
                            break;
                        case 2:
                            AddImageLayout(3,data[i],data[i+++1],data[i+++1],data[i+++1],data[i+++1]);
                            break;
                        case 3:
                            AddImageLayout(4,data[i],data[i+++1],data[i+++1],data[i+++1],data[i+++1]);
                            break;
                        case 4:
                            AddImageLayout(5,data[i],data[i+++1]);
                            break;
                        case 5:
                            AddImageLayout(6,data[i],data[i+++1],data[i+++1],data[i+++1],data[i+++1]);
                            break;
                        case 6:
                            AddImageLayout(7,data[i],data[i+++1],data[i+++1]);
                            break;
                        case 7:
                            AddImageLayout(8,data[i],data[i+++1],data[i+++1]);
                            break;
                    }
                    break;
                }
            }
        }       
    }

    /**
     * The tile's tag holds the task so its detach handler can cancel it. The click listener
     * captures this data item, so the callback reports the image bound here even if the tile is
     * reused.
     */
    private void loadImageTask(ImageView v, final ImageData data)
    {
        GAsyncImageTask task = new GAsyncImageTask(v, true);
        task.setImageData(data);
        PhotoUtils.Log(mTitleView.getText()+" PUT TASK "+task);
        mTaskManager.put(task);
        mTaskList.add(task);
        v.setTag(task);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               if(mItemClickListener!=null)
               {
                   mItemClickListener.onItemClicked(v,data);
               }
            }
        });
    }

    /**
     * Builds one row, sized from the display width split into four units h. On a 1080 px display,
     * h is 270: shape 2 is four 270 px squares, shape 5 is two 540 px squares, and shape 3 is one
     * 540 px square beside a 2x2 block of 270 px squares. The row container's id is -layoutid,
     * which onLayout uses to recognise the shape. Tile ids start at 0 so AddImageLayout can find
     * them.
     */
    View makeLayout(int layoutid)
    {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dispw = display.getWidth();
        int h = display.getWidth()/4;
        View view = null;
        LinearLayout r = null;
        LinearLayout rt = null;
        LinearLayout rb = null;
        
        int id=0;
        switch(layoutid)
        {
            case 1:
                {
                    // Shape 1 is a single square tile as wide as the display, with 30 px above and
                    // below. Its id is -1, which onLayout does not handle, so it keeps this size.
                    ImageView img = createImage(null, dispw,dispw,-layoutid);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img.getLayoutParams();
                    param.setMargins(0, 30, 0, 30);
                    img.setLayoutParams(param);
                    view = img;
                }
                break;
            case 2:
                LinearLayout layout = new LinearLayout(getContext());
                view = layout;                
                layout.setId(-layoutid);
                for(int i=0;i<4;i+=1)
                {
                    createImage(layout, h,h,i);
                }
                break;
            case 3:

                layout = new LinearLayout(getContext());
                view = layout;
                layout.setId(-layoutid);
                // Shape 3: big square tile 0 on the left, then a vertical column of two rows
                // holding tiles 1-2 and 3-4.
                createImage(layout, h*2, h*2,id++);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h*2, h*2));
                r.setOrientation(VERTICAL);
                rt = new LinearLayout(getContext());
                rt.setLayoutParams(new LayoutParams(h*2, h));
                createImage(rt,h,h,id++);
                createImage(rt,h,h,id++);

                rb = new LinearLayout(getContext());
                rb.setLayoutParams(new LayoutParams(h*2, h));
                createImage(rb,h,h,id++);
                createImage(rb,h,h,id++);

                r.addView(rt);
                r.addView(rb);                
                layout.addView(r);
                break;
            case 4: 
                // Shape 4 mirrors shape 3: the 2x2 block holds tiles 0-3 and the big square is
                // tile 4, added last so it sits on the right.
                layout = new LinearLayout(getContext());
                view = layout;
                layout.setId(-layoutid);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h*2, h*2));
                r.setOrientation(VERTICAL);
                rt = new LinearLayout(getContext());
                rt.setLayoutParams(new LayoutParams(h*2, h));
                createImage(rt,h,h,id++);
                createImage(rt,h,h,id++);

                rb = new LinearLayout(getContext());
                rb.setLayoutParams(new LayoutParams(h*2, h));
                createImage(rb,h,h,id++);
                createImage(rb,h,h,id++);

                r.addView(rt);
                r.addView(rb);                
                layout.addView(r);
                createImage(layout, h*2, h*2,id++);
                break;
            case 5:
                    layout = new LinearLayout(getContext());
                    view = layout;
                    layout.setId(-layoutid);
                    for(int i=0;i<2;i+=1)
                    {
                        createImage(layout, h*2, h*2,i);
                    }
                    break;
            case 6:
                // Shape 6: a column with tiles 0 and 1, big square tile 2 in the middle, and a
                // column with tiles 3 and 4, totalling four units of width.
                layout = new LinearLayout(getContext());
                view = layout;
                layout.setId(-layoutid);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h, h*2));
                r.setOrientation(VERTICAL);
                createImage(r, h, h,id++);
                createImage(r, h, h,id++);
                layout.addView(r);
                createImage(layout, h*2, h*2,id++);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h, h*2));
                r.setOrientation(VERTICAL);
                createImage(r, h, h,id++);
                createImage(r, h, h,id++);
                layout.addView(r);
                break;
                 
            case 7:
                // Shape 7: a 3h x 2h tile 0 followed by a column holding tiles 1 and 2. Shape 8
                // below reverses the order, putting the big tile last as id 2.
                layout = new LinearLayout(getContext());
                view = layout;
                layout.setId(-layoutid);
                createImage(layout, h*3, h*2,id++);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h, h*2));
                r.setOrientation(VERTICAL);
                createImage(r, h, h,id++);
                createImage(r, h, h,id++);
                layout.addView(r);
                break;
            case 8:
                layout = new LinearLayout(getContext());
                view = layout;
                layout.setId(-layoutid);

                r = new LinearLayout(getContext());
                r.setLayoutParams(new LayoutParams(h, h*2));
                r.setOrientation(VERTICAL);
                createImage(r, h, h,id++);
                createImage(r, h, h,id++);
                layout.addView(r);
                createImage(layout, h*3, h*2,id++);
                break;
        }        
        return view;        
    }
    
    /**
     * Only when the bounds change, every known row shape is resized from this view's own width
     * instead of the display width. unitWidth is a quarter of the inner width: 1080 px with no
     * padding gives 270. Rows are found by their negative ids, and tiles inside them by their ids
     * through findViewById, before super.onLayout places everything.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(!changed)
        {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int unitWidth = (r - l - getPaddingLeft() - getPaddingRight()) / 4;
        for(int i=0;i<getChildCount();i+=1)
        {
            View v = getChildAt(i);
            switch(v.getId())
            {
            // fffffff8
            case -8:
                for(int id=0;id<3;id+=1)
                {
                    View childv = v.findViewById(id);
                    if(id==2)
                    {
                        // The big tile of shape 8 is id 2; the other two tiles and their shared
                        // column are set to one unit wide.
                        LinearLayout.LayoutParams p =new LayoutParams(unitWidth*3, (unitWidth*2)-2);
                        p.setMargins(0,0,0,0);
                        childv.setLayoutParams(p);
                    }
                    else
                    {
                        ((View)childv.getParent()).setLayoutParams(new LayoutParams(unitWidth, unitWidth*2));
                        childv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
                    }
                }
                break;
            // fffffff9
            case -7:
                for(int id=0;id<3;id+=1)
                {
                    View childv = v.findViewById(id);
                    if(id==0)
                    {
                        LinearLayout.LayoutParams p =new LayoutParams(unitWidth*3, (unitWidth*2)-2);
                        p.setMargins(0,0,0,0);
                        childv.setLayoutParams(p);
                    }
                    else
                    {
                        ((View)childv.getParent()).setLayoutParams(new LayoutParams(unitWidth, unitWidth*2));
                        childv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
                    }
                }
                break;
            // fffffffa (0~4)
            //> 0,1 vertical -> p(0,1) v(h,h)
            //> 2 = v (h*2,h*2)
            //> 3,4 ( vertical > v(h,h))
            case -6:
                for(int id=0;id<5;id+=1)
                {
                    View childv = v.findViewById(id);
                    // Tile 2 is the centre square. The parent of tiles 0-1 and 3-4 is a side
                    // column, resized to one unit by two.
                    if(id==2)
                        childv.setLayoutParams(new LayoutParams(unitWidth*2,unitWidth*2));
                    else
                    {
                        ((View)childv.getParent()).setLayoutParams(new LayoutParams(unitWidth, unitWidth*2));
                        childv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
                    }                    
                }
                break;
            // fffffffb (0~1)
            case -5:
                for(int id=0;id<2;id+=1)
                {
                    View childv = v.findViewById(id);
                    childv.setLayoutParams(new LayoutParams(unitWidth*2,unitWidth*2));
                }
                break;
            //fffffffc (0~4)
            // p(0~3) v0~3, v4(h*2,h*2)
            case -4:
                // Tile 4 is the big square. For tiles 0-3, the parent is a one-row strip and the
                // grandparent is the 2x2 block, both resized. Each block is resized once per tile
                // with the same values.
                View childv = v.findViewById(4);
                childv.setLayoutParams(new LayoutParams(unitWidth*2,unitWidth*2));
                for(int id=0;id<4;id+=1)
                {
                    childv = v.findViewById(id);
                    View pv = (View)childv.getParent();
                    pv.setLayoutParams(new LayoutParams(unitWidth*2, unitWidth));
                    pv = (View)pv.getParent();
                    pv.setLayoutParams(new LayoutParams(unitWidth*2, unitWidth*2));
                    childv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
                }
                break;
            //fffffffd (0~4)
            // v0(h*2,h*2), p(1~4) v1~4 v(h,h)
            case -3:
                // Same as shape 4, except the big square is tile 0 and the block holds tiles 1-4.
                childv = v.findViewById(0);
                childv.setLayoutParams(new LayoutParams(unitWidth*2,unitWidth*2));
                for(int id=1;id<5;id+=1)
                {
                    childv = v.findViewById(id);
                    View pv = (View)childv.getParent();
                    pv.setLayoutParams(new LayoutParams(unitWidth*2, unitWidth));
                    pv = (View)pv.getParent();
                    pv.setLayoutParams(new LayoutParams(unitWidth*2, unitWidth*2));
                    childv.setLayoutParams(new LayoutParams(unitWidth,unitWidth));
                }
                break;
            // fffffffe
            case -2:
                for(int id=0;id<4;id+=1)
                {
                    View childv1 = v.findViewById(id);
                    // Changes the existing params in place rather than setting new ones, so each
                    // tile becomes unitWidth square.
                    LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams)childv1.getLayoutParams();
                    pa.width = unitWidth;
                    pa.height = unitWidth;
                }
                break;
            }
        }
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * super.removeAllViews detaches the tiles first, and their detach handlers already take their
     * tasks out of mTaskList. This loop then recycles the bitmaps of any tasks still listed, but
     * leaves them in the list.
     */
    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
        PhotoUtils.Log(mTitleView.getText()+" recycling "+mTaskList.size());
        for(int i=0;i<mTaskList.size();i+=1)
        {
            mTaskList.get(i).recycleBitmap();
        }
    }
    
    /**
     * mDate is always set, but the title and the date layout are filled only for a non-zero value.
     * The title view is added as a child in either case.
     */
    public void setDate(long date)
    {
        mDate = new Date(date);
        if(date!=0)
        {
            // Month-first by default. When the configured locale's display name matches Japan,
            // Japanese, Korea or Korean, ignoring case, the title uses a year-first pattern
            // instead.
            SimpleDateFormat format = new SimpleDateFormat("MMMM · dd · yyyy");
            Locale current = getContext().getResources().getConfiguration().locale;
            String lname = current.getDisplayName();
            if(lname.compareToIgnoreCase(Locale.JAPAN.getDisplayName())==0
               || lname.compareToIgnoreCase(Locale.JAPANESE.getDisplayName())==0
               || lname.compareToIgnoreCase(Locale.KOREA.getDisplayName())==0
               || lname.compareToIgnoreCase(Locale.KOREAN.getDisplayName())==0)
                format = new SimpleDateFormat("yyyy · MMMM · dd");
            mTitleView.setText(format.format(mDate));
            TextView datev = (TextView)mDatev.findViewById(R.id.dated);
            // getDate returns the day of the month, so this shows only the day number. The next
            // views get the month with the year, and the weekday name.
            datev.setText(""+mDate.getDate());
            TextView month = (TextView)mDatev.findViewById(R.id.datem);
            SimpleDateFormat sp = new SimpleDateFormat("MMMM yyyy");
            month.setText(sp.format(mDate));
            TextView day = (TextView)mDatev.findViewById(R.id.datedd);
            SimpleDateFormat sp1 = new SimpleDateFormat("EEEE");
            day.setText(sp1.format(mDate));
            
        }
        addView(mTitleView);        
    }

    public void setOnItemClickListener(OnItemClickListener l)
    {
        mItemClickListener = l;
    }
    
    /**
     * Arguments are in dp and are converted to pixels with the current display metrics before
     * being applied to the title.
     */
    public void setTitlePadding(int l,int t,int r, int b)
    {
        mTitleView.setPadding( 
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, getContext().getResources().getDisplayMetrics()), 
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, getContext().getResources().getDisplayMetrics()), 
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r, getContext().getResources().getDisplayMetrics()), 
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, b, getContext().getResources().getDisplayMetrics()));
    }    

    /**
     * Size is taken in sp, the same unit the constructor uses for the default of 14.
     */
    public void setTitleTextSize(float size)
    {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }
    
}
