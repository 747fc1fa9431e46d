/*
 * Shows a picture in an overlay divided into a rows-by-columns grid and lets the user choose grid
 * size, shape mask, paster, a whole-picture filter, per-cell filters, text and divider width from
 * a bottom radio menu. onCreateView finds the views, creates the lists and the UiHandler, then
 * builds the thumbnail adapter before setupData fills it, so that order must be kept. setPicture
 * hands the bitmap to overlayView and starts a worker thread that builds filtered bitmaps, which
 * UiHandler copies into filterItems on the main thread. One thumbAdapter is shared by the grid,
 * shape, paster and filter tabs, so onItemSelected decides what was picked from the item's type
 * and the checked radio. collectCroppedPieces renders the result, adds a watermark unless a
 * preference removes it, splits it into cells and applies per-cell filters.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.model.BitmapHolder;
import com.lordavia.longfigurecollage.model.GridModel;
import com.lordavia.longfigurecollage.ui.activitys.GridMakeActivity;
import com.lordavia.longfigurecollage.ui.adapter.OnItemSelectedListener;
import com.lordavia.longfigurecollage.ui.adapter.ThumbnailAdapter;
import com.lordavia.longfigurecollage.ui.view.OverlayView;
import com.lordavia.longfigurecollage.util.BitmapUtils;
import com.lordavia.longfigurecollage.util.DimenUtil;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.lordavia.longfigurecollage.util.ImageCache;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.TextMetrics;
import com.xiaopo.flying.puzzle.TextPiece;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格展示界面
 */
public class NineCutFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnItemSelectedListener {
	/**
	 * 行数
	 */
	public int rowCount = 3, columnCount = 3;

	/**
	 * One radio per bottom-menu tab; besides driving onCheckedChanged, pasterRadio and shapeRadio
	 * decide where a selected Integer resource id is sent in onItemSelected.
	 */
	private RadioButton gridRadio, shapeRadio, pasterRadio, filterRadio, textRadio;
	private RadioGroup bottomMenuGroup;
	private LinearLayout thumbListLayout, addTextLayout, changeLineLayout, addGridFilterLayout;
	/**
	 * thumbnailList shows the shared thumbAdapter, while gridFilterList gets its own adapter in
	 * setupFilterList whose picks set per-cell filter styles.
	 */
	private RecyclerView thumbnailList, gridFilterList;
	private ThumbnailAdapter thumbAdapter;
	private OverlayView overlayView;
	private SeekBar seekBar;
	private BannerAd bannerAd;
	private NativeAd nativeAd;
	/**
	 * Ordered list of filters; a position in it is the filter index used by overlayView, by the
	 * per-cell styles and by filterItems, and index 0 is a Filter with no subfilters.
	 */
	private List<Filter> filters;
	private List<GridModel> gridItems;
	/**
	 * Filled only by UiHandler from the list fillFilterItems returns, one entry per filter in the
	 * same order; entry 0 is used as the unfiltered picture.
	 */
	private List<BitmapHolder> filterItems;
	private List<Integer> shapeIds, pasterIds;
	private UiHandler handler;

	private ImageView closeGridFilterIcon, gridFilterIcon, lineIcon;

	/**
	 * Last selection of each tab, restored when the tab is checked again; filterIndex 0 means no
	 * whole-picture filter is applied.
	 */
	private int gridIndex, shapeIndex, pasterIndex, filterIndex;

	private TextView filterMsg;

	/**
	 * Draws the app logo with the app name under it into the bottom-right corner of the bitmap in
	 * place, so the bitmap must be mutable for Canvas to draw on it. Sizes scale with one cell:
	 * for width 900 and 3 columns, cellWidth is 300, logoW 75, the right inset 25 and the text
	 * size 15, so the logo spans x 800 to 875.
	 */
	private Bitmap addWatermark(Bitmap bitmap, int margin) {
		if (bitmap == null) {
			return null;
		}
		int cellWidth = bitmap.getWidth() / columnCount; //每个小格子的宽度
		int logoW = cellWidth / 4;
		Canvas canvas = new Canvas(bitmap);

		float width = logoW / 3f;
		//创建画笔
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(logoW / 5f);
		textPaint.setColor(Color.parseColor("#aaffffff"));
		// The bottom edge sits 20 px above the image bottom and the right edge is inset by a third
		// of the logo width.
		float right = bitmap.getWidth() - width, bottom = bitmap.getHeight() - 20;
		float left = bitmap.getWidth() - width - logoW, top = bitmap.getHeight() - 20 - logoW;
		Drawable logoDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_logo);
		float textHeight = TextMetrics.measureHeight(textPaint);

		logoDrawable.setAlpha(150);
		// The logo box is raised by one text height so the app name, drawn with its baseline at
		// bottom, fits beneath it.
		logoDrawable.setBounds((int) left, (int) (top - textHeight), (int) right, (int) (bottom - textHeight));
		logoDrawable.draw(canvas);
		// With centre alignment, x is the middle of the logo; logoW / 2 is integer division.
		canvas.drawText(getString(R.string.app_name), left + logoW / 2, bottom, textPaint);
		return bitmap;
	}

	/**
	 * Takes no arguments; the grid starts at the field defaults of 3 by 3.
	 */
	public static NineCutFragment newInstance() {
		NineCutFragment fragment = new NineCutFragment();
		return fragment;
	}

	/**
	 * Builds a small preview about 50 dp wide keeping the aspect ratio: with 150 px for 50 dp and
	 * a 1200x800 picture the ratio is 1.5, giving 150x100.
	 */
	private void showPreview(final Bitmap origin) {
		int dimen = DimenUtil.dpToPx(getActivity(), 50f);
		float ratio = 1f * origin.getWidth() / origin.getHeight();
		//创建缩略图
		final Bitmap thumb = BitmapUtils.scaleBitmap(origin, dimen, (int) (dimen / ratio));
		//先显示缩略图
		thumbAdapter.setDefaultBitmap(thumb);
		thumbAdapter.notifyDataSetChanged();
		// Filter thumbnails are built off the main thread into a new list. The message carries it,
		// and the handler puts it in filterItems and runs refreshThumbnails on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//通知UI刷新缩略图
				Message message = new Message();
				//生成各滤镜的缩略图
				message.obj = fillFilterItems(origin);
				// Tags the message so UiHandler treats obj as the new filter item list.
				message.what = UiHandler.MSG_REFRESH_THUMBNAILS;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Creates a fresh adapter on each call; a pick passes its position to
	 * overlayView.setFilterStyle as the style of a single cell. Position -1 starts with nothing
	 * highlighted.
	 */
	private void setupFilterList(List<BitmapHolder> filterItems) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		gridFilterList.setLayoutManager(layoutManager);
		gridFilterList.setHasFixedSize(true);
		ThumbnailAdapter gridFilterThumbnailAdapter = new ThumbnailAdapter(getActivity(), new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, Object item) {
				overlayView.setFilterStyle(index);
			}
		});
		gridFilterList.setAdapter(gridFilterThumbnailAdapter);

		gridFilterThumbnailAdapter.setBitmapItems(filterItems);
		gridFilterThumbnailAdapter.setSelectedPosition(-1);
		gridFilterThumbnailAdapter.notifyDataSetChanged();
	}

	/**
	 * 填充要显示的图片
	 */
	private List<BitmapHolder> fillFilterItems(Bitmap origin) {
		// The cache is cleared first so thumbnails for an earlier picture are not mixed in, and it
		// is held so that two pictures set at once do not share it. Positions in filterItems are
		// used as filter indices elsewhere, so the processed list must keep the order of filters.
		synchronized (ImageCache.class) {
			ImageCache.clearAll();
			for (int i = 0; i < filters.size(); i++) {
				BitmapHolder holder = new BitmapHolder();
				holder.bitmap = origin;
				holder.processor = filters.get(i);
				ImageCache.addPending(holder);
			}
			// Runs on the worker thread started by showPreview; the list returned becomes
			// message.obj.
			return ImageCache.takeProcessed();
		}
	}

	/**
	 * 刷新缩略图
	 */
	private void refreshThumbnails() {
		// The adapter is shared, so its items are swapped only while the filter tab is checked;
		// otherwise the grid, shape or paster list on screen would be replaced. The per-cell list
		// is rebuilt either way.
		if (filterRadio.isChecked()) {
			thumbAdapter.setBitmapItems(filterItems);
			thumbAdapter.notifyDataSetChanged();
		}
		setupFilterList(filterItems);
	}

	/**
	 * 清空缓存的图片
	 */
	private void releaseResources() {
		// Pending and delayed messages are dropped first so that a queued refresh or
		// filter-message step cannot run on the lists being cleared below; each filter bitmap is
		// then recycled.
		Log.i("NineCutFragment", "release source");
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < filterItems.size(); i++) {
			Bitmap bitmap = filterItems.get(i).bitmap;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		filterItems.clear();
		filters.clear();
		pasterIds.clear();
		shapeIds.clear();
		System.gc();
	}

	/**
	 * The fragment itself is the adapter's listener, so picks reach onItemSelected; this must run
	 * before setupData, which fills the adapter.
	 */
	private void setupThumbnails() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		layoutManager.scrollToPosition(0);
		thumbnailList.setLayoutManager(layoutManager);
		thumbnailList.setHasFixedSize(true);
		thumbAdapter = new ThumbnailAdapter(getActivity(), this);
		thumbnailList.setAdapter(thumbAdapter);

		thumbnailList.setAdapter(thumbAdapter);
	}

	/**
	 * The order here fixes every filter index: 0 is an empty filter, 1 to 5 come from
	 * SampleFilters, 6 to 11 are colour overlays that differ only in colour values, and 12 is a
	 * saturation filter of 0.
	 */
	private void setupFilters() {

		Filter filterNormal = new Filter();
		Filter filter1 = SampleFilters.getStarLitFilter();
		Filter filter2 = SampleFilters.getBlueMessFilter();
		Filter filter3 = SampleFilters.getAweStruckVibeFilter();
		Filter filter4 = SampleFilters.getLimeStutterFilter();
		Filter filter5 = SampleFilters.getNightWhisperFilter();
		Filter filter6 = new Filter();
		filter6.addSubFilter(new ColorOverlaySubfilter(150, 0.45f, 0.1f, 0.9f));
		Filter filter7 = new Filter();
		filter7.addSubFilter(new ColorOverlaySubfilter(150, 0.1f, 0.05f, 0.9f));
		Filter filter8 = new Filter();
		filter8.addSubFilter(new ColorOverlaySubfilter(150, 0.1f, 0.4f, 0.1f));
		Filter filter9 = new Filter();
		filter9.addSubFilter(new ColorOverlaySubfilter(150, 0.65f, 0.4f, 0.0f));
		Filter filter10 = new Filter();
		filter10.addSubFilter(new ColorOverlaySubfilter(150, 0.75f, 0.0f, 0.5f));
		Filter filter11 = new Filter();
		filter11.addSubFilter(new ColorOverlaySubfilter(150, 0.12f, 0.3f, 0.7f));

		filters.add(filterNormal);
		filters.add(filter1);
		filters.add(filter2);
		filters.add(filter3);
		filters.add(filter4);
		filters.add(filter5);
		filters.add(filter6);
		filters.add(filter7);
		filters.add(filter8);
		filters.add(filter9);
		filters.add(filter10);
		filters.add(filter11);

		Filter filter12 = new Filter();
		filter12.addSubFilter(new SaturationSubfilter(0f));
		filters.add(filter12);
		// overlayView receives this same list, so the indices it keeps refer to this order.
		overlayView.setFilters(filters);
	}

	/**
	 * 填充默认数据数据
	 */
	private void setupData() {
		// The first grid model is 3x3, matching the starting rowCount and columnCount, so
		// gridIndex 0 matches the grid first shown.
		setupFilters();
		gridItems.add(new GridModel(3, 3, "3x3"));
		gridItems.add(new GridModel(2, 2, "2x2"));
		gridItems.add(new GridModel(1, 2, "1x2"));
		gridItems.add(new GridModel(1, 1, "1x1"));
		gridItems.add(new GridModel(1, 3, "1x3"));
		gridItems.add(new GridModel(2, 3, "2x3"));
		thumbAdapter.setRatioItems(gridItems);
		thumbAdapter.setShowOverlay(true);
		thumbAdapter.notifyDataSetChanged();

		// Copies the shape and paster resource ids from GridMakeActivity's arrays into lists the
		// adapter can show.
		for (int i : GridMakeActivity.cutDrawableIds) {
			shapeIds.add(i);
		}
		for (int i : GridMakeActivity.templateDrawableIds) {
			pasterIds.add(i);
		}
		List<TextPiece> pieces = new ArrayList<>();
		// One empty black text piece is made per cell of the current grid, nine for the starting
		// 3x3.
		for (int i = 0; i < rowCount * columnCount; i++) {
			pieces.add(new TextPiece("", Color.BLACK, 40, 0, 0, i));
		}
		overlayView.setTexts(pieces);
	}

	/**
	 * 显示网格滤镜面板
	 */
	private void showGridFilterPanel() {
		// If a whole-picture filter is active it is reset to 0 and the handled piece gets back the
		// bitmap of filter item 0, so per-cell filters start from the unfiltered picture.
		// filterIndex is only nonzero after a pick from filterItems, so entry 0 exists here. The
		// current crop is then given to overlayView as the base to filter.
		thumbListLayout.setVisibility(View.GONE);
		addGridFilterLayout.setVisibility(View.VISIBLE);
		if (filterIndex != 0) {
			filterIndex = 0;
			PuzzlePiece puzzlePiece = overlayView.getHandleImagePiece();
			Bitmap bitmap = filterItems.get(0).bitmap;
			puzzlePiece.setDrawable(new BitmapDrawable(getResources(), bitmap));
			thumbAdapter.setSelectedPosition(filterIndex);
		}
		Bitmap filterBitmap = overlayView.getCropBitmap();
		overlayView.setNeedFilterBitmap(filterBitmap);
		overlayView.setAddGridFilter(true);
		overlayView.setGridFilterMode(true);
		overlayView.setShowSmallGrid(true);
	}

	/**
	 * 隐藏网格滤镜面板
	 */
	private void hideGridFilterPanel() {
		// Only panel visibility and the small grid change; the grid-filter flags set on
		// overlayView stay as they were.
		addGridFilterLayout.setVisibility(View.GONE);
		thumbListLayout.setVisibility(View.VISIBLE);
		overlayView.setShowSmallGrid(false);
	}

	/**
	 * Shows the message, and 300 ms later UiHandler hides it and recaptures the crop as the
	 * per-cell filter base.
	 */
	private void showFilterMessage() {
		filterMsg.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(UiHandler.MSG_CLEAR_FILTER_MESSAGE, 300);
	}

	/**
	 * Because one adapter serves several tabs, the item type picks the action: GridModel changes
	 * the grid, BitmapHolder applies a whole-picture filter, Integer sets a paster or shape. The
	 * highlight is not moved while the small grid is shown, and nothing changes if overlayView has
	 * no handled piece.
	 */
	@Override
	public void onItemSelected(int index, Object item) {
		if (!overlayView.isShowSmallGrid()) {
			thumbAdapter.setSelectedPosition(index);
		}
		PuzzlePiece selectedPiece = overlayView.getHandleImagePiece();
		if (selectedPiece != null) {
			if (item instanceof GridModel) {
				gridIndex = index;
				GridModel model = (GridModel) item;
				// Leaving grid-filter adding on while the grid size changes could mismatch cells,
				// so it is switched off before the new size is applied.
				rowCount = model.getRows();
				columnCount = model.getColumns();
				if (overlayView.isGridFilterMode()) {
					overlayView.setAddGridFilter(false);
				}
				overlayView.setGridSize(rowCount, columnCount);
			} else if (item instanceof BitmapHolder) {
				filterIndex = index;
				Bitmap bitmap = ((BitmapHolder) item).bitmap;
				// The piece shows the bitmap held by the chosen filter item, and grid filter mode
				// is left so whole-picture and per-cell filters are not both active.
				selectedPiece.setDrawable(new BitmapDrawable(getResources(), bitmap));
				overlayView.setCurFilter(filterIndex);
				overlayView.setGridFilterMode(false);
				overlayView.invalidate();
			} else if (item instanceof Integer) {
				Drawable drawable;
				int resId = (Integer) item;
				// A resource id of -1 stands for no item; the null drawable clears the paster or
				// shape.
				if (resId == -1) {
					drawable = null;
				} else {
					drawable = ContextCompat.getDrawable(getContext(), resId);
				}
				// Integer items come from both the paster and shape lists, so the checked radio
				// decides which one is set.
				if (pasterRadio.isChecked()) {
					pasterIndex = index;
					overlayView.setPaster(drawable);
				} else if (shapeRadio.isChecked()) {
					shapeIndex = index;
					overlayView.setShape(drawable);
				}
			}
		}
	}

	/**
	 * Needs overlayView, so it may only be called after onCreateView; it turns on touch, which was
	 * off until a picture exists.
	 */
	public void setPicture(Bitmap b, String path) {
		overlayView.setPicPath(path);
		overlayView.setOnTouchable(true);
		overlayView.setBitmap(b);
		showPreview(b);
	}

	public void addTextPiece(TextPiece text) {
		overlayView.setCurTxt(text);
	}

	/**
	 * 获取碎片列表
	 */
	public List<Bitmap> collectCroppedPieces() {
		List<Bitmap> blocks = new ArrayList<>();
		PuzzlePiece selectedPiece = overlayView.getHandleImagePiece();
		// Divider width is turned from view pixels into bitmap pixels by dividing by the piece
		// scale: width 10 at scale 2 gives 5; a bar at 0 means no dividers.
		float scale = selectedPiece.getScale();
		Bitmap bitmap = overlayView.renderPiece(selectedPiece);
		float lineWidth = seekBar.getProgress() == 0 ? 0 : overlayView.getLineWidth() / scale;
		// The crop is used when rendering fails or the bitmap is narrower than the gaps between
		// columns need: 3 columns with width 5 need at least 10 px.
		if (bitmap == null || bitmap.getWidth() < (columnCount - 1) * lineWidth) {
			//渲染结果为空或宽度不足时改用裁剪图
			bitmap = overlayView.getCropBitmap();
		}
		// The watermark is drawn unless the remove_watermark preference is true.
		SharedPreferences preferences = getContext().getSharedPreferences("preference_data", Context.MODE_PRIVATE);
		boolean removeWatermark = preferences.getBoolean("remove_watermark", false);
		if (!removeWatermark) {
			bitmap = addWatermark(bitmap, (int) lineWidth);
		}
		// The width is cut to an int before splitting into rowCount times columnCount pieces with
		// gaps of that size.
		List<Bitmap> pieces = FileUtils.splitBitmap(bitmap, rowCount, columnCount, (int) lineWidth);
		// Per-cell styles apply only without a whole-picture filter; each style is an index into
		// filters for the cell at the same position, and 0 is skipped because it is the empty
		// filter.
		if (filterIndex == 0 && pieces != null) {//裁剪完成后处理滤镜
			List<Integer> styles = overlayView.getFilterStyles();
			for (int i = 0; i < pieces.size(); i++) {
				Bitmap b = pieces.get(i);
				int style = styles.get(i);
				if (style != 0) {
					pieces.set(i, filters.get(style).processFilter(b));
				}
			}
		}
		// A null split result gives an empty list instead of null.
		if (pieces != null) {
			blocks.addAll(pieces);
		}
		return blocks;
	}

	/**
	 * Runs for both the radio being checked and the one being unchecked; a checked tab refills the
	 * shared adapter with its items and restores its own selection and scroll position.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
			case R.id.grid:
				if (isChecked) {
					hideGridFilterPanel();
					thumbnailList.setVisibility(View.VISIBLE);
					thumbAdapter.setShowOverlay(true);
					thumbAdapter.setRatioItems(gridItems);
					thumbAdapter.notifyDataSetChanged();
					thumbAdapter.setSelectedPosition(gridIndex);
					thumbnailList.scrollToPosition(gridIndex);
					// The divider-width button belongs to the grid tab only, so leaving the tab
					// also hides the width panel.
					lineIcon.setVisibility(View.VISIBLE);
				} else {
					lineIcon.setVisibility(View.GONE);
					changeLineLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.shape:
				if (isChecked) {
					hideGridFilterPanel();
					thumbnailList.setVisibility(View.VISIBLE);
					thumbAdapter.setSelectedPosition(shapeIndex);
					thumbAdapter.setShowOverlay(true);
					thumbAdapter.setResIdItems(shapeIds);
					thumbAdapter.notifyDataSetChanged();
					thumbnailList.scrollToPosition(shapeIndex);
				}
				break;
			case R.id.paster:
				if (isChecked) {
					hideGridFilterPanel();
					thumbnailList.setVisibility(View.VISIBLE);
					thumbAdapter.setSelectedPosition(pasterIndex);
					thumbAdapter.setShowOverlay(false);
					thumbAdapter.setResIdItems(pasterIds);
					thumbAdapter.notifyDataSetChanged();
					thumbnailList.scrollToPosition(pasterIndex);
				}
				break;
			case R.id.filter:
				if (isChecked) {
					// Unlike the other tabs, the filter tab does not hide the grid filter panel,
					// and it shows the button that opens that panel.
					gridFilterIcon.setVisibility(View.VISIBLE);
					thumbnailList.setVisibility(View.VISIBLE);
					thumbAdapter.setSelectedPosition(filterIndex);
					thumbAdapter.setShowOverlay(false);
					thumbAdapter.setBitmapItems(filterItems);
					thumbAdapter.notifyDataSetChanged();
					thumbnailList.scrollToPosition(filterIndex);
				} else {
					gridFilterIcon.setVisibility(View.GONE);
				}
				break;
			case R.id.text:
				if (isChecked) {
					hideGridFilterPanel();
					// The text tab swaps the thumbnail list for the text panel and shows the small
					// grid so a cell can be picked.
					thumbnailList.setVisibility(View.GONE);
					addTextLayout.setVisibility(View.VISIBLE);
					overlayView.setShowSmallGrid(true);
				} else {
					thumbnailList.setVisibility(View.VISIBLE);
					addTextLayout.setVisibility(View.GONE);
					overlayView.setShowSmallGrid(false);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back:
				getActivity().onBackPressed();
				break;
			case R.id.iv_close_seekbar:
				lineIcon.setVisibility(View.VISIBLE);
				thumbnailList.setVisibility(View.VISIBLE);
				changeLineLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_close_text:
				thumbListLayout.setVisibility(View.VISIBLE);
				addTextLayout.setVisibility(View.GONE);
				overlayView.setShowSmallGrid(false);
				break;
			// Swaps the thumbnail list for the divider-width panel until its close button is
			// pressed.
			case R.id.line:
				lineIcon.setVisibility(View.GONE);
				thumbnailList.setVisibility(View.GONE);
				changeLineLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.add_text:
				// Defaults for new text; if overlayView has a current text piece its values are
				// shown in the dialog instead. addTextPiece is the public way a finished piece is
				// applied.
				int align = 0;
				String text = "";
				int color = Color.BLACK;
				float size = 32;
				int verticalAlign = 0;
				TextPiece piece = overlayView.getCurTxt();
				if (piece != null) {
					text = piece.getText();
					color = piece.getColor();
					size = piece.getSize();
					align = piece.getAlign();
					verticalAlign = piece.getVerticalAlign();
				}
				TextDialog dialog = TextDialog.newInstance(text, color, size, align, verticalAlign);
				dialog.show(getChildFragmentManager(), "TextFragmentDialog");
				break;
			case R.id.grid_filter:
				showGridFilterPanel();
				break;
			case R.id.iv_close_grid_filter:
				hideGridFilterPanel();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupData below needs overlayView, the lists and thumbAdapter, so the views are found
		// and the lists created first.
		View view = inflater.inflate(R.layout.fragment_nine_cut, container, false);

		overlayView = view.findViewById(R.id.overlay);
		// Starts at the default 3x3 grid with touch off until setPicture supplies a picture.
		overlayView.setGridSize(rowCount, columnCount);
		overlayView.setOnTouchable(false);
		bottomMenuGroup = view.findViewById(R.id.bottom_menu_layout);
		thumbnailList = view.findViewById(R.id.thumbnails);
		gridFilterList = view.findViewById(R.id.grid_filter_list);
		thumbListLayout = view.findViewById(R.id.thumb_list_layout);
		addTextLayout = view.findViewById(R.id.add_text_layout);
		changeLineLayout = view.findViewById(R.id.change_line_layout);
		addGridFilterLayout = view.findViewById(R.id.add_grid_filter_layout);

		closeGridFilterIcon = view.findViewById(R.id.iv_close_grid_filter);
		gridFilterIcon = view.findViewById(R.id.grid_filter);
		lineIcon = view.findViewById(R.id.line);

		filterMsg = view.findViewById(R.id.tv_filter_msg);

		gridRadio = view.findViewById(R.id.grid);
		shapeRadio = view.findViewById(R.id.shape);
		pasterRadio = view.findViewById(R.id.paster);
		filterRadio = view.findViewById(R.id.filter);
		textRadio = view.findViewById(R.id.text);

		filters = new ArrayList<>();
		gridItems = new ArrayList<>();
		filterItems = new ArrayList<>();
		shapeIds = new ArrayList<>();
		pasterIds = new ArrayList<>();

		handler = new UiHandler(this);

		setupThumbnails();
		setupData();

		gridRadio.setOnCheckedChangeListener(this);
		shapeRadio.setOnCheckedChangeListener(this);
		pasterRadio.setOnCheckedChangeListener(this);
		filterRadio.setOnCheckedChangeListener(this);
		textRadio.setOnCheckedChangeListener(this);
		view.findViewById(R.id.iv_close_seekbar).setOnClickListener(this);

		lineIcon.setOnClickListener(this);
		view.findViewById(R.id.add_text).setOnClickListener(this);
		view.findViewById(R.id.grid_filter).setOnClickListener(this);
		view.findViewById(R.id.iv_close_grid_filter).setOnClickListener(this);
		view.findViewById(R.id.iv_close_text).setOnClickListener(this);

		final ViewGroup adContainer = view.findViewById(R.id.layout_bannerView);
		// When ads are on and the channel does not use Facebook ads, a banner with a fixed height
		// is added; otherwise a native ad is created for the channel found, and an empty unit id
		// means none is made.
		if (AdManager.getInstance().isEnabled()) {//广告
			if (!ChannelManager.getInstance().useFacebookAds()) {
				adContainer.setBackgroundColor(Color.TRANSPARENT);
				ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
				layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.ad_banner_height);
				adContainer.setLayoutParams(layoutParams);
				bannerAd = AdManager.getInstance().createBanner(getContext());
				bannerAd.addListener(AdManager.getInstance().getDefaultConfig().getListener());
				adContainer.addView(bannerAd);//广告view添加到布局
			} else {
				String channel = "";//加载原生广告
				if (ChannelManager.getInstance().useXiaomiAdsLegacy()) {
					channel = "xiaomi";
				} else if (ChannelManager.getInstance().useFacebookAds()) {
					channel = "facebook";
				} else if (ChannelManager.getInstance().useGdtAds()) {
					channel = "gdt";
				}
				String unitId = AdManager.getInstance().getConfig(channel).getExtra("native_list");
				if (!TextUtils.isEmpty(unitId)) {
					try {
						nativeAd = AdManager.getInstance().createNativeAd(channel, getActivity(), unitId);
						nativeAd.setPreloadCount(1);
						nativeAd.setContainer(adContainer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		seekBar = view.findViewById(R.id.seekbar);
		// The progress is set before the listener is attached, so overlayView keeps its own line
		// width until the bar is moved; after that the progress is passed on as the width.
		seekBar.setProgress(5);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				overlayView.setLineWidth(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Tapping a cell shows the filter message, and after its delay the crop is recaptured for
		// per-cell filtering.
		overlayView.setOnPieceSelectedListener(new OverlayView.OnPieceSelectedListener() {
			@Override
			public void onPieceSelected(int index) {
				showFilterMessage();
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Ads are stopped before the fragment is torn down; releaseResources then drops queued
		// messages and recycles the filter bitmaps.
		if (bannerAd != null) {
			bannerAd.pause();
		}
		if (nativeAd != null) {
			nativeAd.onClose();
		}
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ads resume here and pause again in onStop, keeping them active only while the fragment
		// is visible.
		if (bannerAd != null) {
			bannerAd.resume();
		}
		if (nativeAd != null) {
			nativeAd.onReady();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (bannerAd != null) {
			bannerAd.pause();
		}
		if (nativeAd != null) {
			nativeAd.onClose();
		}
	}

	/**
	 * UI线程Handler
	 * 避免Handler造成的内存泄露
	 */
	private static class UiHandler extends Handler {
		/**
		 * Message kinds: a new filter item list is ready, or the delayed step after a cell tap.
		 */
		public static final int MSG_REFRESH_THUMBNAILS = 0;
		public static final int MSG_CLEAR_FILTER_MESSAGE = 1;
		//弱引用，在垃圾回收时，能被回收
		private WeakReference<NineCutFragment> fragmentRef;

		private UiHandler(NineCutFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has been collected, the message is dropped.
			NineCutFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_REFRESH_THUMBNAILS:
						// The contents are replaced rather than the list object, so code holding
						// filterItems still sees the current items.
						fragment.filterItems.clear();
						fragment.filterItems.addAll((List<BitmapHolder>) msg.obj);
						fragment.refreshThumbnails();
						break;
					case MSG_CLEAR_FILTER_MESSAGE:
						// The current crop becomes the base for per-cell filters, adding is turned
						// on, and the message is hidden.
						Bitmap filterBitmap = fragment.overlayView.getCropBitmap();
						fragment.overlayView.setAddGridFilter(true);
						fragment.overlayView.setNeedFilterBitmap(filterBitmap);
						fragment.filterMsg.setVisibility(View.GONE);
						break;
				}
			}
		}
	}
}
