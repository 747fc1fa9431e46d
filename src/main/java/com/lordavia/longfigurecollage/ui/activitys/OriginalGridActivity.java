/*
 * Edits a long picture made of three stacked OverlayView pieces (top, center and bottom), then
 * joins them into one bitmap and saves it. onCreate reads a record id, a model id and a grid size
 * from the intent, sets up the pieces and both popups, and initData decides whether the sample
 * images or a photo from the model record are shown. Tapping a piece opens the photo picker or the
 * edit popup. The filter button builds one preview per filter into pictureItems and sends a
 * Handler message that opens the thumbnail popup, whose adapter is also used for choosing the grid
 * size. Finishing requires all three pieces to be filled; it stacks them at screen width, adds the
 * watermark unless that is switched off, and SaveTask writes a PNG and creates or extends a
 * GridRecord. Most actions work on selectedPic, so onPicClick or showPicEditPop must set it first.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.config.Constants;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.BitmapHolder;
import com.lordavia.longfigurecollage.model.GridModel;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.adapter.OnItemSelectedListener;
import com.lordavia.longfigurecollage.ui.adapter.ThumbnailAdapter;
import com.lordavia.longfigurecollage.ui.dialogs.MoreMenuDialogFragment;
import com.lordavia.longfigurecollage.ui.view.CustomDialog;
import com.lordavia.longfigurecollage.ui.view.OverlayView;
import com.lordavia.longfigurecollage.util.DimenUtil;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.lordavia.longfigurecollage.util.ImageCache;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @描述 编辑拼图的Activity,可以选择模板和拼图图片
 */
public class OriginalGridActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OriginalGridActivity";
    /**
     * The grid size starts at 3x3. Intent extras and picks in grid mode overwrite it, and SaveTask
     * uses it to name the folder and the file.
     */
    private int rows = 3;
    private int cols = 3;
    /**
     * A value of -1 means there is no existing record and the save creates one. Any other value is
     * the id of a GridRecord whose path list the save extends.
     */
    private int pictureId = -1;
    /**
     * A value of -1 means the default top, center and bottom layout. Any other value is the id of
     * a GridRecord whose stored paths supply the center photo.
     */
    private int modelId = -1;
    /**
     * resIdForTag, viewForTag, showViewForTag and applyRatio read the tags of these views as the
     * strings "0", "1" and "2" for top, center and bottom.
     */
    private OverlayView topPic;
    private OverlayView centerPic;
    private OverlayView bottomPic;
    /**
     * initPictures stores each button's OverlayView as its tag, and showPicEditPop reads that tag
     * back to change selectedPic.
     */
    private ImageView topEditButton;
    private ImageView centerEditButton;
    private ImageView bottomEditButton;

    private ImageView nextButton;
    private ImageView finishButton;
    private ImageView moreButton;
    private List<Filter> filters;//滤镜
    private List<GridModel> gridModels;//拼图方式
    /**
     * Holds one BitmapHolder for each filter, with the small preview bitmap that the thumbnail
     * adapter shows. buildPictures refills it and releaseResources recycles its bitmaps.
     */
    private List<BitmapHolder> pictureItems;//用于设置滤镜
    private TextView gridButton;//拼图样式按钮
    private NestedScrollView scrollView;
    private PopupWindow editPopup, thumbListPopup;//编辑弹窗和拼图样式选择
    private RecyclerView thumbnailList;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Set to true only when modelId is -1. Only then can the center piece be tapped, and only then
     * is its edit button shown.
     */
    private boolean hasNoModel;//用来表示是用户自己选择的模板还是默认模板（上中下）
    /**
     * Adapter position of the chosen grid model. It is restored when the popup is reopened in grid
     * mode.
     */
    private int selectedGridIndex;//选中模板
    /**
     * Adapter position of the filter last applied to the selected piece. It is read back from the
     * piece each time the filter button is pressed.
     */
    private int selectedFilterIndex;//选中滤镜
    /**
     * Stays null until a piece is tapped. The rotate, flip, zoom, reset, filter and photo-pick
     * actions all act on this view.
     */
    private OverlayView selectedPic;//用户选择照片
    private TextView titleView;
    /**
     * initData picks this path from the model record and loadPicture then draws it into centerPic.
     */
    private String modelPicPath;//模板用到的照片路径
    private SaveTask saveTask;
    private ActivityHandler handler;


    static {
        // Loaded once, when the class is initialised. The Filter.processFilter calls below rely on
        // this native library.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * 保存拼图的任务
     */
    private static class SaveTask extends AsyncTask {
        private WeakReference<OriginalGridActivity> activityRef;
        private File outputDir;
        private String timestamp;
        private String filePrefix;
        private ProgressDialog progressDialog;
        private int rows;
        private int cols;

        private SaveTask(OriginalGridActivity activity, int r, int c) {
            this.activityRef = new WeakReference<>(activity);
            this.rows = r;
            this.cols = c;
            // The dialog is created here, on the calling UI thread, so that onPreExecute only
            // needs to show it.
            this.progressDialog = activity.createProgressDialog(activity.getString(R.string.saving));
            // The record's timestamp is fixed when the task is built, not when the file is
            // written.
            this.timestamp = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.US).format(new Date());
            // The prefix is the cell count followed by an underscore. A 3x3 grid gives "9_".
            this.filePrefix = String.valueOf(r * c) + "_";
        }

        /**
         * Writes only bitmaps[0]. With no matching record it creates a new folder and a new
         * GridRecord. Otherwise it writes beside the record's first image and appends the new path
         * to that record.
         */
        protected List<String> saveBitmaps(Bitmap[] bitmaps) {

            List<String> imgPaths = new ArrayList<>();
            OriginalGridActivity activity = activityRef.get();
            GridRecord gridItem = GridDao.getInstance(activity).findById(activity.pictureId);//获取对应id的数据库记录,没有则返回null
            if (null == gridItem) {
                // The folder name carries the grid size and whatever nextFolderNumber returns. For 3
                // rows and 3 columns it begins "NineCut(3x3)".
                String subDirName = "NineCut" + "(" + rows + "x" + cols + ")" + activity.nextFolderNumber();
                outputDir = FileUtils.getOrCreateSubDir(FileUtils.getExternalAppDir(), subDirName);//获取或创建文件目录
                // For a new 3x3 record this builds "9_" + 9, which gives "9_9.png".
                String fileName = filePrefix + rows * cols + ".png";
                File file = new File(outputDir, fileName);//创建图片
                FileUtils.saveBitmap(bitmaps[0], file.getPath());//保存图片
                FileUtils.notifyMediaScanner(activity, file.getPath());//通知更新相册
                imgPaths.add(file.getPath());

                // The new record uses its only path as both the cover and the path list.
                GridRecord gridRecord = new GridRecord(timestamp, rows, cols, imgPaths.get(0), imgPaths);//构造数据库对象
                gridRecord.setType(1);
                gridRecord.setModelId(activity.modelId); //设置模板id
                GridDao.getInstance(activity).save(gridRecord);
            } else {
                // The output folder is the parent of the first stored image, so later saves land
                // beside the earlier ones.
                File subDir = new File(gridItem.getPaths().get(0));
                outputDir = new File(subDir.getParent());
                List<String> paths = gridItem.getPaths();
                // The number counts down with each saved image. For 3x3 with two paths already
                // stored, 9 - 2 gives "9_7.png".
                String fileName = filePrefix + (rows * cols - paths.size()) + ".png";
                File file = new File(outputDir, fileName);
                FileUtils.saveBitmap(bitmaps[0], file.getPath());
                FileUtils.notifyMediaScanner(activity, file.getPath());
                imgPaths.add(file.getPath());
                // Appends the new path to the list returned by getPaths, then passes the record to
                // update.
                paths.addAll(imgPaths);
                GridDao.getInstance(activity).update(gridItem);
            }

            return imgPaths;
        }

        /**
         * Runs on the UI thread after the save. It dismisses the dialog, opens GridListActivity
         * and finishes this screen.
         */
        protected void onSaved(List<String> paths) {
            OriginalGridActivity activity = activityRef.get();
            // A screen closed while saving keeps the saved picture and is left alone.
            if (activity == null || activity.getSupportFragmentManager().isDestroyed()) {
                return;
            }
            this.progressDialog.dismiss();
            Toast.makeText(activity, R.string.save_successful, Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity, GridListActivity.class));
            activity.finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // saveGrid passes a Bitmap[] as the whole varargs array, so the raw Object[] parameter
            // can be cast back to Bitmap[].
            return saveBitmaps((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaved((List) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();//显示progressDialog窗体
        }
    }

    /**
     * 加载照片后应用滤镜，并设置到当前选中的拼图
     */
    private final class FilterTarget extends SimpleTarget<Bitmap> {
        private Filter filter;

        FilterTarget(Filter filter) {
            this.filter = filter;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Bitmap copy = Bitmap.createBitmap(resource,0,0,resource.getWidth(),resource.getHeight());
            //filter处理后的位图
            Bitmap bitmap = filter.processFilter(copy);
            PuzzlePiece imageItem = selectedPic.getHandleImagePiece();
            if (null != imageItem) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                imageItem.setDrawable(drawable);
            }
            selectedPic.invalidate();
        }
    }

    /**
     * OriginalGridActivity的Handler，做的是显示滤镜窗的事
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<OriginalGridActivity> activityRef;

        private ActivityHandler(OriginalGridActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OriginalGridActivity activity = activityRef.get();
            if (null != activity) {
                // Only message 0 is handled, and any other value is ignored. It is sent once the
                // filter previews have been built.
                switch (msg.what) {
                    case 0:
                        activity.showThumbnailList();
                        break;
                }
            }
        }
    }

    /**
     * 选中顶部图片时，对顶部和底部图片使用新的比例
     *
     * @param ratio
     */
    private void applyRatio(float ratio) {
        if (selectedPic.getTag().equals("0")) {
            selectedPic.setRatio(ratio);
            bottomPic.setRatio(ratio);
        }
    }

    /**
     * 通过位图加载图片，并更新UI
     */
    private void loadDefaultPicture(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // A sample size of 8 decodes at one eighth of the width and height, which is one
        // sixty-fourth of the pixels and enough for thumbnails.
        options.inSampleSize = 8;//用于缩小位图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        buildPictures(bitmap);
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 使用各种Filters创建BitmapHolder，并加入pictureItems集合
     *
     * @param bitmap
     */
    private void buildPictures(Bitmap bitmap) {
        // Clearing both the list and the cache first keeps previews from an earlier piece out of
        // the new list.
        pictureItems.clear();
        ImageCache.clearAll();
        for (int i = 0; i < filters.size(); i++) {
            BitmapHolder bitmapHolder = new BitmapHolder();
            bitmapHolder.bitmap = bitmap;
            bitmapHolder.processor = filters.get(i);
            ImageCache.addPending(bitmapHolder);
        }
        pictureItems.addAll(ImageCache.takeProcessed());
    }

    /**
     * 图片水印
     */
    private void drawWatermark(Canvas canvas) {
        int width = canvas.getWidth() / 4;
        float cutWidth = width / 4f;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(width / 6f);
        textPaint.setColor(Color.parseColor("#aaffffff"));
        float right = canvas.getWidth() - cutWidth;
        float bottom = canvas.getHeight() - 20;
        float left = canvas.getWidth() - cutWidth - width;
        // The logo box sits 20 px above the bottom edge and is then lifted by the measured text
        // height, so the text drawn at the bottom line fits under it.
        float top = canvas.getHeight() - 20 - width;
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_logo);
        float mOffsetAboveBaseline = com.xiaopo.flying.puzzle.TextMetrics.measureHeight(textPaint);
        // Draws the logo at 150 of 255 opacity, and the text uses a translucent white colour.
        int alpha = 150;
        drawable.setAlpha(alpha);
        drawable.setBounds((int) left, (int) (top - mOffsetAboveBaseline), (int) right, (int) (bottom - mOffsetAboveBaseline));
        drawable.draw(canvas);
        // width / 2 is integer division. With a 270 px width the text is centred at 742.5 + 135,
        // which is x = 877.5.
        canvas.drawText(getString(R.string.app_name), left + width / 2, bottom, textPaint);
    }

    /**
     * 设置底部拼图样式
     */
    private void setupThumbnails(View thumbnailSpinner) {
        thumbnailList = (RecyclerView) thumbnailSpinner.findViewById(R.id.thumbnails);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(ll);
        thumbnailList.setHasFixedSize(true);
        thumbnailAdapter = new ThumbnailAdapter(this, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                thumbnailAdapter.setSelectedPosition(position);
                if (item instanceof GridModel) {
                    selectedGridIndex = position;
                    GridModel model = (GridModel) item;
                    rows = model.getRows();
                    cols = model.getColumns();
                    gridButton.setText(rows + "x" + cols);
                } else if (item instanceof BitmapHolder) {
                    selectedFilterIndex = position;
                    BitmapHolder selectedItem = (BitmapHolder) item;
                    // The index is stored on the piece so that the next filter button press can
                    // scroll the list back to it.
                    selectedPic.setCurFilter(selectedFilterIndex);
                    String path = selectedPic.getPicPath();
                    // A photo is reloaded from its file at screen-scaled size and filtered there,
                    // not taken from the small preview. Without a photo, the sample image is
                    // filtered instead.
                    if (null != path && !path.isEmpty()) {
                        int[] size = FileUtils.computeScaledSize(OriginalGridActivity.this, path,
                                Constants.screenWidth, Constants.screenHeight);
                        Glide.with(OriginalGridActivity.this)
                                .load("file://" + path)
                                .asBitmap()
                                .override(size[0], size[1])
                                .into(new FilterTarget(selectedItem.processor));
                    } else {
                        applyFilter(selectedItem.processor);
                    }
                }
            }
        });
        thumbnailList.setAdapter(thumbnailAdapter);
    }

    /**
     * 设置照片的滤镜
     *
     * @param filter
     */
    private void applyFilter(Filter filter) {
        PuzzlePiece imageItem = selectedPic.getHandleImagePiece();    //获取当前照片
        if (null != imageItem) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            int resId = resIdForTag((String) selectedPic.getTag());      //resId是照片位图的id
            Bitmap src = BitmapFactory.decodeResource(getResources(), resId, options);
            Bitmap bitmap = filter.processFilter(src);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);  //图片处理后可以取代原图
            imageItem.setDrawable(drawable);
            selectedPic.invalidate();
        }
    }

    /**
     * 判断是否触摸到了某个视图
     *
     * @param view
     * @param event
     * @return
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        boolean result = false;
        if (null != view) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int targetLeft = location[0];  //屏幕左侧边距
            int targetTop = location[1];   //屏幕上方边距
            boolean inner = event.getRawX() >= targetLeft && event.getRawX() <= targetLeft + view.getWidth() &&
                    event.getRawY() >= targetTop && event.getRawY() <= targetTop + view.getHeight();
            if (inner) {    //判断触摸点是否在视图的边界内
                result = true;
            }
        }

        return result;
    }

    /**
     * 加载图片
     *
     * @param path
     */
    private void loadPicture(String path) {
        if (null != path && new File(path).exists()) {
            int[] size = FileUtils.computeScaledSize(this, path,
                    Constants.screenWidth, Constants.screenHeight);
            if (hasNoModel) {
                centerEditButton.setVisibility(View.VISIBLE);
            }
            Glide.with(this)
                    .load("file://" + path)
                    .asBitmap()
                    .override(size[0], size[1])
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            centerPic.setBitmap(resource);  //加载照片
                        }
                    });
        }
    }

    /**
     * 会对列表中的所有滤镜做一次预览
     */
    private void previewFilter(String path) {
        final int length = DimenUtil.dpToPx(OriginalGridActivity.this, 50);
        Glide.with(OriginalGridActivity.this)
                .load("file://" + path)
                .asBitmap()
                .override(length, length)  //重新设置图片大小
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bit = resource.copy(Bitmap.Config.RGB_565, true);
                        buildPictures(bit);
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Returns the edit button used to anchor the popup for a piece tag. An unknown tag falls back
     * to the selected piece itself.
     */
    private View viewForTag(String tag) {
        View view;
        switch (tag) {
            case "0":
                view = topEditButton;
                break;
            case "1":
                view = centerEditButton;
                break;
            case "2":
                view = bottomEditButton;
                break;
            default:
                view = selectedPic;
                break;
        }

        return view;
    }

    /**
     * Opens the popup in filter mode with the overlay off and the list scrolled to the piece's
     * last filter. The piece stays touchable and outlined until the popup's dismiss listener
     * clears both.
     */
    private void showThumbnailList() {
        if (selectedPic != null) {
            selectedPic.setOnTouchable(true);//可以手动编辑图片
            selectedPic.setSelect(true);//图片有边框
        }
        thumbListPopup.showAsDropDown(findViewById(R.id.iv_back), 0, 0);
        thumbnailAdapter.setShowOverlay(false);  //是否显示蒙版
        thumbnailList.scrollToPosition(selectedFilterIndex);   //移动到指定位置
        thumbnailAdapter.setSelectedPosition(selectedFilterIndex);   //设置选中图标
        thumbnailAdapter.setBitmapItems(pictureItems);
        thumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the bundled sample drawable for a piece tag, or -1 for any other tag. The filter
     * button checks for -1 before decoding.
     */
    private int resIdForTag(String tag) {
        int resId = -1;
        switch (tag) {
            case "0":
                resId = R.drawable.long_pic_top_default;
                break;
            case "1":
                resId = R.drawable.long_pic_center_default;
                break;
            case "2":
                resId = R.drawable.long_pic_bottom_default;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * 初始化上中下三个拼图
     */
    private void initPictures() {

        topPic.setGridSize(1, 1);
        topPic.setOnTouchable(false);
        centerPic.setGridSize(1, 1);
        centerPic.setOnTouchable(false);
        bottomPic.setGridSize(1, 1);
        bottomPic.setOnTouchable(false);
        topEditButton.setTag(topPic);
        centerEditButton.setTag(centerPic);
        bottomEditButton.setTag(bottomPic);
        initPopups();
    }

    /**
     * 初始化数据
     * 默认显示标准的长图样式
     * 如果传入modelId 就加载对应的
     * @see GridListActivity
     */
    private void initData() {
        loadGridModels();
        //如果模板id不为默认的话，就从数据库拿出模板对象
        if (modelId != -1) {
            gridButton.setVisibility(View.GONE);
            // The grid button is hidden whenever a model or an existing record fixes the layout.
            // Only a fresh default session lets the grid size be picked.
            List<String> modelPicPaths = GridDao.getInstance(this).findById(modelId).getPaths();
            //如果不是直接选择模板，而是从已做好的拼图创建
            if (pictureId != -1) {
                GridRecord record = GridDao.getInstance(OriginalGridActivity.this).findById(pictureId);
                if (modelPicPaths.size() > record.getPaths().size()) {
                    modelPicPath = modelPicPaths.get(record.getPaths().size());
                }
            } else {
                modelPicPath = modelPicPaths.get(0);
            }
        } else {
            //如果是从已做好的拼图创建（已长图为例）
            if (pictureId != -1) {
                gridButton.setVisibility(View.GONE);
            } else {
                //直接选择拼图样式
                gridButton.setVisibility(View.VISIBLE);
                gridButton.setOnClickListener(OriginalGridActivity.this);
            }
        }
        //模板为默认的（top center bottom）
        if (modelId == -1) {
            hasNoModel = true;
            //如果pictureId==-1表示来自模板选择而不是拼图
            if (pictureId == -1) {
                showDefaultPictures();
            }
        } else {
            hasNoModel = false;
        }
        if (null != modelPicPath) {
            loadPicture(modelPicPath);
        }
    }

    /**
     * Shows the edit button of a piece once a photo has been picked for it. The center button is
     * shown only in the default layout.
     */
    private void showViewForTag(String tag) {
        switch (tag) {
            case "0":
                topEditButton.setVisibility(View.VISIBLE);
                break;
            case "1":
                if (hasNoModel) {
                    centerEditButton.setVisibility(View.VISIBLE);
                }
                break;
            case "2":
                bottomEditButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Touching outside the selected piece closes both popups. The listener returns false so the
     * scroll view still receives and handles the touch.
     */
    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {//如果点击到非编辑图片就关闭编辑窗口
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isTouchInside(selectedPic, event)) {
                    if (editPopup != null && editPopup.isShowing()) {
                        editPopup.dismiss();
                    }
                    if (thumbListPopup != null && thumbListPopup.isShowing()) {
                        thumbListPopup.dismiss();
                    }
                }
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical scroll closes the thumbnail popup, because that popup is anchored
                // to the back button and not to the content.
                if (scrollY != oldScrollY) {
                    if (null != thumbListPopup && thumbListPopup.isShowing()) {
                        thumbListPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows all three edit buttons and the bundled sample images. post defers each setDrawable to
     * the main thread's queue instead of running it during onCreate.
     */
    private void showDefaultPictures() {
        //实例化三个位图
        final Drawable topDrawable = ContextCompat.getDrawable(this, R.drawable.long_pic_top_default);
        final Drawable centerDrawable = ContextCompat.getDrawable(this, R.drawable.long_pic_center_default);
        final Drawable bottomDrawable = ContextCompat.getDrawable(this, R.drawable.long_pic_bottom_default);
        topEditButton.setVisibility(View.VISIBLE);
        centerEditButton.setVisibility(View.VISIBLE);
        bottomEditButton.setVisibility(View.VISIBLE);

        topPic.post(new Runnable() {
            @Override
            public void run() {
                topPic.setDrawable(topDrawable);
            }
        });
        centerPic.post(new Runnable() {
            @Override
            public void run() {
                centerPic.setDrawable(centerDrawable);
            }
        });
        bottomPic.post(new Runnable() {
            @Override
            public void run() {
                bottomPic.setDrawable(bottomDrawable);
            }
        });
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        Log.i(TAG, "release source");
        handler.removeCallbacksAndMessages(null);
        //回收pictureItems中的每一个bitmap
        for (int i = 0; i < pictureItems.size(); i++) {
            BitmapHolder bitmapHolder = pictureItems.get(i);
            Bitmap bitmap = bitmapHolder.bitmap;
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        pictureItems.clear();

        System.gc();
    }

    /**
     * 三个拼图都已完成时保存拼图，否则提示未完成
     */
    private void saveResult() {
        if (!topPic.hasNoPieces() && !centerPic.hasNoPieces() && !bottomPic.hasNoPieces()) {
            Bitmap result = createResultBitmap();
            saveGrid(result, rows, cols);
        } else {
            Toast.makeText(this, R.string.msg_not_finish, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales every piece to screen width while keeping its aspect ratio, then stacks them from the
     * top down on a white RGB_565 bitmap. A 540x400 piece at a width of 1080 becomes 1080x800.
     */
    private Bitmap createResultBitmap() {
        List<Bitmap> bitmaps = new ArrayList<>();
        int divWidth = com.lordavia.ad.util.DisplayUtils.getScreenWidth(this);
        List<OverlayView> allPics = new ArrayList<>();
        allPics.add(topPic);
        allPics.add(centerPic);
        allPics.add(bottomPic);
        int totalHeight = 0;
        for (int i = 0; i < allPics.size(); i++) {
            OverlayView view = allPics.get(i);
            Bitmap source = view.getViewBitmap();
            Bitmap bitmap = Bitmap.createScaledBitmap(source, divWidth,
                    (int) (1f * divWidth / source.getWidth() * source.getHeight()),
                    false);          //将位图缩放后生成新的位图
            bitmaps.add(bitmap);
            totalHeight += bitmap.getHeight();
        }
        if (!bitmaps.isEmpty() && totalHeight != 0) {
            // The gap between pieces is 0. A larger value would add space between the pieces, but
            // the bitmap height only allows for one gap.
            int divHeight = 0;
            Bitmap result = Bitmap.createBitmap(divWidth, totalHeight + divHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            float top = 0;
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                canvas.drawBitmap(bitmap, 0, top, null);
                top += bitmap.getHeight() + divHeight;
            }
            SharedPreferences mSP = getSharedPreferences("preference_data", MODE_PRIVATE);
            // The watermark is drawn unless the stored "remove_watermark" flag is true.
            boolean removeMark = mSP.getBoolean("remove_watermark", false);
            if (!removeMark) {
                drawWatermark(canvas);//设置水印
            }

            return result;
        }

        return null;
    }

    /**
     * 异步保存拼图
     *
     * @param bitmap
     */
    public void saveGrid(Bitmap bitmap, int row, int column) {
        saveTask = new SaveTask(this, row, column);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});
        } else {
            saveTask.execute(new Bitmap[]{bitmap});
        }
    }

    /**
     * 初始化编辑弹窗和拼图样式选择弹窗
     */
    private void initPopups() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pic_edit_pop, null, false);
        editPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btn_replace).setOnClickListener(this);//替换照片
        view.findViewById(R.id.btn_rotate).setOnClickListener(this);  //旋转
        view.findViewById(R.id.btn_flip_horizontal).setOnClickListener(this);   //翻转
        view.findViewById(R.id.btn_scale_big).setOnClickListener(this);
        view.findViewById(R.id.btn_scale_small).setOnClickListener(this);
        view.findViewById(R.id.btn_filter).setOnClickListener(this);    //添加滤镜
        view.findViewById(R.id.btn_reset).setOnClickListener(this);   //还原
        editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {    //当窗体dismiss时会回调
            @Override
            public void onDismiss() {
                if (null != selectedPic) {
                    selectedPic.setOnTouchable(false);
                    selectedPic.setSelect(false);
                }
            }
        });

        View view2 = LayoutInflater.from(this).inflate(R.layout.layout_thumb_list_pop, null, false);
        thumbListPopup = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view2.findViewById(R.id.iv_close).setOnClickListener(this);
        setupThumbnails(view2);
        thumbListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != selectedPic) {
                    selectedPic.setOnTouchable(false);
                    selectedPic.setSelect(false);
                }
            }
        });
    }

    /**
     * Shows the overflow menu as a dialog fragment.
     */
    private void showMoreMenu() {
        MoreMenuDialogFragment dialogFragment = new MoreMenuDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "MoreMenuFragmentDialog");
    }

    /**
     * 加载照片的滤镜
     */
    private void loadFilters() {
        Filter normalFilter = new Filter();   //空白滤镜
        Filter jwFilter = SampleFilters.getStarLitFilter();
        Filter vfFilter = SampleFilters.getBlueMessFilter();
        Filter fdFilter = SampleFilters.getAweStruckVibeFilter();
        Filter gxFilter = SampleFilters.getLimeStutterFilter();
        Filter llFilter = SampleFilters.getNightWhisperFilter();
        Filter activateFilter = new Filter();
        activateFilter.addSubFilter(new ColorOverlaySubfilter(150, .45f, .1f, .90f));
        Filter moveFilter = new Filter();
        moveFilter.addSubFilter(new ColorOverlaySubfilter(150, .1f, .05f, .90f));
        Filter pastlFilter = new Filter();
        pastlFilter.addSubFilter(new ColorOverlaySubfilter(150, .1f, .40f, .10f));
        Filter charmFilter = new Filter();
        charmFilter.addSubFilter(new ColorOverlaySubfilter(150, .65f, .40f, 0f));
        Filter freshFilter = new Filter();
        freshFilter.addSubFilter(new ColorOverlaySubfilter(150, .75f, 0f, .5f));
        Filter fairylandFilter = new Filter();
        fairylandFilter.addSubFilter(new ColorOverlaySubfilter(150, .12f, .3f, .7f));

        filters.add(normalFilter);  //空白
        filters.add(jwFilter);
        filters.add(vfFilter);
        filters.add(fdFilter);
        filters.add(gxFilter);
        filters.add(llFilter);
        filters.add(activateFilter);
        filters.add(moveFilter);
        filters.add(pastlFilter);
        filters.add(charmFilter);
        filters.add(freshFilter);
        filters.add(fairylandFilter);

        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubfilter(0));

        filters.add(filter);
    }

    /**
     * Also loads the filters, and initData calls it once. Position 0 is 3x3, which matches the
     * default rows and cols. The adapter positions of these models are stored in
     * selectedGridIndex.
     */
    private void loadGridModels() {
        loadFilters();  //加载滤镜
        gridModels.add(new GridModel(3, 3, "3x3"));
        gridModels.add(new GridModel(2, 2, "2x2"));
        gridModels.add(new GridModel(1, 2, "1x2"));
        gridModels.add(new GridModel(1, 3, "1x3"));
        gridModels.add(new GridModel(2, 3, "2x3"));
    }

    /**
     * Asks for a single photo with the camera and GIFs allowed. The request code 103 is matched in
     * onActivityResult.
     */
    private void pickPhoto() {
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .start(this, 103);
    }

    /**
     * 当有选择时做的处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:  //选择照片后
                if (RESULT_OK == resultCode && null != data) {
                    List<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (null != list) {
                        String path = list.get(0);  //照片路径
                        int[] size = FileUtils.computeScaledSize(this, path, //计算缩放后的尺寸
                                Constants.screenWidth, Constants.screenHeight);
                        // The ratio is width over height of the scaled size. For example, 720 by
                        // 1280 gives 0.5625.
                        float curRatio = 1f* size[0]/size[1];
                        applyRatio(curRatio);
                        selectedPic.setPicPath(path); //记录照片路径
                        showViewForTag((String) selectedPic.getTag());
                        Glide.with(this)
                                .load("file://" + path)
                                .asBitmap()
                                .override(size[0],size[1])
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        selectedPic.setBitmap(resource);
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (null != editPopup && editPopup.isShowing()) {
            editPopup.dismiss();
        } else if (topPic.hasNoPieces() && centerPic.hasNoPieces() && bottomPic.hasNoPieces()) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    /**
     * OK finishes without saving and Cancel only closes the dialog.
     */
    private void showExitDialog() { //退出当前编辑提示
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(getString(R.string.dialog_msg_exit_current));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            // Switches the shared popup to grid mode with the overlay on and the grid models as
            // items, then unselects any selected piece.
            case R.id.iv_grid:  //选择模板后
                thumbListPopup.showAsDropDown(findViewById(R.id.iv_back), 0, 0);
                thumbnailAdapter.setSelectedPosition(selectedGridIndex);
                thumbnailAdapter.setShowOverlay(true);
                thumbnailAdapter.setRatioItems(gridModels);
                thumbnailAdapter.notifyDataSetChanged();
                thumbnailList.scrollToPosition(selectedGridIndex);
                if (null != selectedPic && selectedPic.isPieceSelected()) {
                    selectedPic.setOnTouchable(false);
                    selectedPic.setSelect(false);
                }
                break;
            case R.id.btn_replace:  //替换照片
                pickPhoto();    //进入相册，pick一张照片
                break;

            case R.id.btn_rotate:   //旋转
                selectedPic.rotatePiece(90);
                break;

            case R.id.btn_flip_horizontal:  //水平翻转
                selectedPic.flipHorizontally();
                break;

            case R.id.btn_scale_big:    //放大
                selectedPic.zoomIn();
                break;

            case R.id.btn_scale_small:  //缩小
                selectedPic.zoomOut();
                break;

            case R.id.btn_reset:    //还原
                selectedPic.restorePiece();
                break;

            case R.id.btn_filter:   //添加滤镜
                // The preview source is the piece's photo when it has one, and otherwise its
                // sample image. Both paths end by sending message 0.
                selectedFilterIndex = selectedPic.getCurFilter(); //上次的滤镜id
                String picPath = selectedPic.getPicPath();  //获取照片的路径
                editPopup.dismiss();    //关闭编辑窗
                if (null != picPath && !picPath.isEmpty()) {    //有照片时，用照片生成滤镜预览
                    previewFilter(picPath);
                } else {                    //没有照片时，用默认图片生成滤镜预览
                    int resId = resIdForTag((String) selectedPic.getTag()); //获取到照片位图
                    if (-1 != resId) {
                        loadDefaultPicture(resId);          //加载照片位图
                    }
                }
                break;

            case R.id.iv_close:
                thumbListPopup.dismiss();
                break;

            // Closes both popups and saves only when the permission check returns true. Otherwise
            // the save waits for onRequestPermissionsResult.
            case R.id.iv_finish:    //点击完成编辑时保存
                if (null != editPopup && editPopup.isShowing()){
                    editPopup.dismiss();
                }
                if (null != thumbListPopup && thumbListPopup.isShowing()) {
                    thumbListPopup.dismiss();
                }
                if (me.iwf.photopicker.utils.PermissionsUtils.checkWriteStoragePermission(OriginalGridActivity.this)) {
                    saveResult();
                }
                break;

            case R.id.iv_more:  //更多菜单
                showMoreMenu();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_grid);

        if (!"google_play_free".equals("google_play_pro")) {
            SharedPreferences mSP = getSharedPreferences("preference_data", MODE_PRIVATE);
            mSP.edit().putBoolean("remove_watermark", false).apply();//非专业版始终显示水印
        }
        moreButton = (ImageView) findViewById(R.id.iv_more);
        //google_play渠道不显示更多分享按钮
        if (ChannelManager.getInstance().isFree() && ChannelManager.getInstance().isGooglePlay()) {
            moreButton.setVisibility(View.GONE);
        }
        filters = new ArrayList<>();
        gridModels = new ArrayList<>();
        pictureItems = new ArrayList<>();
        //获取传入的数据
        pictureId = getIntent().getIntExtra("_id", pictureId);
        modelId = getIntent().getIntExtra("model_id", modelId);
        rows = getIntent().getIntExtra("intent_row", rows);
        cols = getIntent().getIntExtra("intent_clo", cols);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        finishButton = (ImageView) findViewById(R.id.iv_finish);
        gridButton = (TextView) findViewById(R.id.iv_grid);
        titleView = (TextView) findViewById(R.id.title);

        topPic = (OverlayView) findViewById(R.id.top_pic);
        centerPic = (OverlayView) findViewById(R.id.center_pic);
        bottomPic = (OverlayView) findViewById(R.id.bottom_pic);

        topEditButton = (ImageView) findViewById(R.id.top_edit);
        centerEditButton = (ImageView) findViewById(R.id.center_edit);
        bottomEditButton = (ImageView) findViewById(R.id.bottom_edit);
        handler = new ActivityHandler(OriginalGridActivity.this);
        initPictures(); //初始化上中下三个拼图
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * 点击图片后弹出编辑窗口
     * @param editView
     */
    public void onPicClick(View editView) {
        if (null != editPopup && editPopup.isShowing()) {
            editPopup.dismiss();
        } else if (null != thumbListPopup && thumbListPopup.isShowing()) {
            thumbListPopup.dismiss();
        } else {
            if (editView != centerPic || hasNoModel) {
                selectedPic = (OverlayView) editView;
                selectedPic.setScrollView(scrollView);  //设置所在的scrollView


                if (selectedPic.getImagePieces().isEmpty()) {  //没有图片时打开相册选择
                    pickPhoto();
                    if (null != editPopup && editPopup.isShowing()) {
                        editPopup.dismiss();
                    }
                } else {
                    showPicEditPop(viewForTag((String) selectedPic.getTag()));  //显示编辑弹窗
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission helper's request code retries the save once permission has been
        // granted. A refusal leaves everything as it was.
        if (grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case me.iwf.photopicker.utils.PermissionsUtils.REQUEST_CODE: {
                    saveResult();
                    break;
                }
            }
        }
    }

    /**
     * Does nothing while the thumbnail popup is open. Otherwise it toggles the edit popup, and an
     * anchor that carries a piece tag makes that piece selectedPic before it is locked for
     * editing.
     */
    public void showPicEditPop(View anchor) {
        if (thumbListPopup.isShowing()) {
            return;
        }

        if (editPopup.isShowing()) {
            editPopup.dismiss();
        } else {
            if (anchor instanceof ImageView && anchor.getTag() != null) {
                selectedPic = (OverlayView) anchor.getTag();
            }
            if (selectedPic != null) {
                selectedPic.setOnTouchable(true);
                selectedPic.setSelect(true);
            }

            editPopup.showAsDropDown(anchor);
        }
    }
}
