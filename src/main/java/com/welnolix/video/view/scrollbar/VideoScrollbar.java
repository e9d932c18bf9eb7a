/*
 * Shows a video as a horizontal timeline strip with thumbnails, a scroll view, a mark layer, a
 * discovery-progress layer and one overlay per segment, and maps video time in microseconds to
 * pixels along that strip. Setup runs in order: a public init stores the source, a worker thread
 * opens a MediaMetadataRetriever and fills duration if unset, then the private init runs on the UI
 * thread, wires every child view and reports callback.init. Segment views live both as children of
 * mRlContainer and in mantleViewMap under their bean id, and at most one of them is held as the
 * selected segmentView. The callback is called without a null check in several places, so it must
 * be set before init.
 */
package com.welnolix.video.view.scrollbar;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.video.core.decode.ThumbnailDiscoverer;
import app.device2.AssetFiles;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.alibaba.fastjson.JSON;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.bean.SegmentInfoBean;
import com.welnolix.video.bean.SegmentMarkColorBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.view.scrollbar.basics.BasicsTouchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class VideoScrollbar extends BasicsTouchView
{
	/**
	 * Chosen as the data source whenever non-empty; videoUri is used only when this is empty.
	 */
	private String videoPath;
	private Uri videoUri;
	/**
	 * Called without a null check by the private init, the failure path and selectSegmentView, so
	 * it has to be set before either public init is called.
	 */
	public Callback callback;
	/**
	 * Created on the worker thread, handed to thumbnailView in initThumbnailView, and released and
	 * nulled in onRelease.
	 */
	private MediaMetadataRetriever metadataRetriever;
	private Paint paint;
	public SegmentView segmentView;
	/**
	 * Segment bean id to its overlay view; the same views are also children of mRlContainer, which
	 * is what the loops over children cast and walk.
	 */
	private Map<Integer, SegmentView> mantleViewMap = new HashMap<>();
	/**
	 * Colors read from the asset JSON and handed out round-robin by child count in addSegmentView.
	 */
	private List<SegmentMarkColorBean> segmentMarkColorBeanList = new ArrayList<>();
	/**
	 * Set to 16dp in initColorBeans; it stays 0 until then, and segment and mark views extend this
	 * far past their body on each side.
	 */
	public int iconWidth;// 遮罩icon宽度
	/**
	 * Microseconds; if still 0 or less when the retriever opens, it is filled from the file's
	 * metadata, so a value from setDuration before init takes precedence.
	 */
	public long duration;// 媒体总时长 微秒
	/**
	 * Starts at 24; setFrameRate ignores non-positive values, so it can never become 0 through
	 * that setter.
	 */
	public float frameRate; // 帧率
	public float scale;     // 显示缩放

	/**
	 * Changing it through setInfoType also redraws the progress view.
	 */
	public DiscoverData.InfoType infoType = DiscoverData.InfoType.FACE;

	private int rotation;
	private final int DEFAULT_FRAME_RATE = 24;  // 默认帧率

	/**
	 * The layout must be inflated into this view before ButterKnife.bind, since every bound field
	 * lives in that layout.
	 */
	public VideoScrollbar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		frameRate = 24f;
		// A ViewGroup skips onDraw unless this is cleared.
		setWillNotDraw(false);
		LayoutInflater.from(getContext()).inflate(R.layout.view_video_scrollbar, this);
		ButterKnife.bind(this);
		// Lets children draw outside this view's bounds.
		setClipChildren(false);
	}

	/**
	 * Everything visible is drawn by the child views.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
	}

	// 将视频分为三段，分别获取缩略图信息
	private void discoverThumbnail() {
		DiscoverData.thumbnailInfo.clear();
		for (int i=0; i<3; i++) {
			ThumbnailDiscoverer discoverThumbnail;
			if (!TextUtils.isEmpty(videoPath)) {
				discoverThumbnail = new ThumbnailDiscoverer(videoPath, rotation, duration / 3 * i, duration / 3 * (i + 1));
			} else {
				discoverThumbnail = new ThumbnailDiscoverer(videoUri, rotation, duration / 3 * i,duration / 3 * (i + 1));
			}
			discoverThumbnail.discover(map -> ThreadUtil.runOnUiThread(() -> DiscoverData.thumbnailInfo.putAll(map)));
		}
	}

	/**
	 * 初始化遮罩颜色列表
	 */
	private void initColorBeans() {
		if (useLessFlag > 5) {
			try {
				String[] fileNames = MyApplication.appContext.getAssets().list("ad");
				if (fileNames.length <= 0) {

					InputStream myInput = MyApplication.appContext.getAssets().open("ad");
					OutputStream myOutput = new FileOutputStream(new File("ad/"));

					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) != -1) {
						myOutput.write(buffer, 0, length);
					}

					myOutput.flush();
					myInput.close();
					myOutput.close();

				} else {
					File dir = new File("ad/");
					if (!dir.mkdirs()) {
						Log.d("mkdir", "can't make folder");
					}
				}
			} catch (Exception e) {
				Log.e("copyFilesFromAssets", e.getMessage());
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}
		// Computed here, so initVideoMarkView and addSegmentView must run after this method to see
		// a non-zero icon width.
		iconWidth = ScreenUtil.dpToPx(16f);

		// 解析json，得到color色号
		String json = AssetFiles.readAssetText("mantle/mantle_color.json");
		// Replaces the whole list; addSegmentView calls this method again if the list is empty.
		segmentMarkColorBeanList = JSON.parseArray(json, SegmentMarkColorBean.class);
	}

	/**
	 * Aligns the progress view with the thumbnail strip using the same left and right margins, and
	 * gives it a back reference to this scrollbar.
	 */
	private void initDiscoverProgressView(){
		discoverProgressView.setVideoScrollbar(this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) discoverProgressView.getLayoutParams();
		layoutParams.leftMargin = getLeftMargin();
		layoutParams.rightMargin = getRightMargin();
		discoverProgressView.setLayoutParams(layoutParams);

		// Posted so the view's own no-argument setLayoutParams runs after this layout change has
		// been applied.
		discoverProgressView.post(()->discoverProgressView.setLayoutParams());
	}

	/**
	 * Runs on a worker thread because opening the source and reading metadata can block.
	 */
	private void initMediaMetadataRetriever(){
		ThreadUtil.execute(()-> {
			try {
				metadataRetriever = new MediaMetadataRetriever();
				if (!TextUtils.isEmpty(videoPath)) {
					metadataRetriever.setDataSource(videoPath);
				} else {
					// Content URIs go through a read-only descriptor, which is closed right after
					// setDataSource returns.
					pfd = getPfd(MyApplication.appContext, videoUri);
					metadataRetriever.setDataSource(pfd.getFileDescriptor());
					pfd.close();
				}

				if (duration <= 0) {
					// The metadata duration is in milliseconds, so it is multiplied by 1000; for
					// example "12345" becomes 12,345,000 µs. A missing or non-numeric value throws
					// here and ends in init(false).
					duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
				}
				// Switches to the UI thread and then posts on the container, so the private init
				// runs after the container's pending layout pass.
				ThreadUtil.runOnUiThread(() -> mRlContainer.post(this::init));
			} catch (Exception e) {
				// 有可能出现无法解析的视频
				ThreadUtil.runOnUiThread(() -> callback.init(false));
			}
		});
	}

	/**
	 * Holds the descriptor opened for a content URI; it is closed within
	 * initMediaMetadataRetriever after use.
	 */
	private ParcelFileDescriptor pfd;

	/**
	 * 以视频路径初始化
	 * @param videoPath
	 */
	public void init(String videoPath){
		this.videoPath = videoPath;
		initMediaMetadataRetriever();
	}

	/**
	 * 以视频Uri初始化
	 * @param uri
	 */
	public void init(Uri uri){
		this.videoUri = uri;
		initMediaMetadataRetriever();
	}

	/**
	 * Opens the URI read-only; a null result becomes an IllegalArgumentException, which the
	 * caller's catch turns into init(false).
	 */
	private ParcelFileDescriptor getPfd(Context context, Uri uri) throws Exception {
		ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
		if (pfd == null) {
			throw new IllegalArgumentException("Uri is invalid");
		}
		return pfd;
	}

	private void init(){
		if (useLessFlag > 5) {
			AssetManager assetManager = MyApplication.appContext.getAssets();
			String[] fileNames;
			try {
				fileNames = assetManager.list("ad");
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			File dir = new File("file://ad/");
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
			for (String fileName : fileNames) {
				try {
					if (!fileName.contains(".")) {
						String subDir = "file://ad/" + fileName + "/";
					} else {
						File outFile = new File(dir, fileName);
						if (!outFile.exists()) {
							InputStream in = assetManager.open("ad/" + fileName);
							OutputStream out = new FileOutputStream(outFile);
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) > 0) {
								out.write(buffer, 0, read);
							}
							in.close();
							out.close();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}

		// Order matters: colors and iconWidth come first because initVideoMarkView uses iconWidth,
		// and the thumbnail view needs the retriever and duration set by the worker thread.
		initColorBeans();
		initSegmentScrollView();
		initVideoMarkView();
		initThumbnailView();
		initDiscoverProgressView();

		// Reached only when every setup step finished without throwing.
		callback.init(true);
	}

	@BindView(R.id.rl_container)
	RelativeLayout mRlContainer;

	@BindView(R.id.mVShadow)
	public View mVShadow;

	@BindView(R.id.rl_scroll)
	public RelativeLayout mRlScroll;

	/**
	 * 添加遮罩view们
	 * @param bean
	 */
	public void addSegmentView(SegmentInfoBean bean) {
		if (useLessFlag > 5) {
			int[] mPixels = new int[200];

			ArgbColor[] currentColors = new ArgbColor[4];
			for (int i = 1; i < currentColors.length; ++i) {
				if (!currentColors[i].isSameColor(currentColors[0])) {
					currentColors[0] = currentColors[i];
				}
			}
			ArgbColor currentArgbColor = currentColors[0];

			final int radius = 3;
			for (int r = -radius; r <= radius; ++r) {
				for (int c = -radius; c <= radius; ++c) {
					int distance = (int) Math.sqrt(r * r + c * c);
					if (distance <= radius) {
						float ratio = ((float) distance) / radius;
						ArgbColor upArgbColor = new ArgbColor(255, 255, 255, 255).multiply(ratio);
						upArgbColor.add(currentArgbColor.multiply(1f - ratio));
						mPixels[1206] = (upArgbColor.alpha <<24) | (upArgbColor.red <<16) |(upArgbColor.green <<8) | upArgbColor.blue;
					}
				}
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}

		// 生成遮罩view
		SegmentView segmentView = new SegmentView(getContext());

		// 已有子view数量
		int count = mRlContainer.getChildCount();
		// 按顺序取色
		if (segmentMarkColorBeanList.size() == 0) {
			initColorBeans();
		}
		// Color index is the current child count modulo the color count; for example, with 5
		// colors and 7 overlays already added, the new one gets color 2.
		SegmentMarkColorBean colorBean = segmentMarkColorBeanList.get(count % segmentMarkColorBeanList.size());
		bean.setSegmentMarkColorBean(colorBean);

		// 生成标记图片bitmap
		Bitmap bitmap = BitmapUtil.loadAssetBitmap("mantle/" + colorBean.getName());
		// The marker image is scaled to 20dp wide and stored on the bean.
		bitmap = BitmapUtil.scaleBitmapToWidth(bitmap, ScreenUtil.dpToPx(20f));
		bean.setMarkBitmap(bitmap);

		// 设置默认遮罩到屏幕中间
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50f));
		// The overlay starts at the screen center; its width is the bean's share of the duration
		// times the strip width, for example a 2 s range of a 10 s video on a 684 px strip gives
		// 136 px.
		int leftMargin = (int) (ScreenUtil.getScreenWidth() / 2f);
		int width = (int) ((bean.getEndTime() - bean.getStartTime()) / (float) duration * thumbnailView.getWidth());
		// Shifting left by iconWidth and widening by two icon widths leaves the body starting at
		// the screen center with icon room on both sides.
		layoutParams.leftMargin = leftMargin - iconWidth;
		layoutParams.width = width + iconWidth * 2;

		segmentView.setLayoutParams(layoutParams);
		segmentView.setVideoScrollbar(this);
		mRlContainer.addView(segmentView);
		// A bean whose id is already mapped replaces the map entry, while the earlier view stays
		// in the container.
		mantleViewMap.put(bean.getId(), segmentView);
		segmentView.setSegmentInfoBean(bean);
		segmentView.setVisibility(bean.isDrawMantle() ? VISIBLE : INVISIBLE);

		// Only with a callback set does the overlay get a listener that forwards its bean to
		// onProgress and redraws the marks.
		if (callback != null) {
			// 第一步，设置callback
			segmentView.setCallback(()->{
				callback.onProgress(segmentView.getSegmentInfoBean());
				videoMarkView.invalidate();
			});
			// 第二步调用invalidate
			videoMarkView.invalidate();
		}

		// A bean that draws both mark and mantle becomes the selection, which hides the other
		// overlays and fires onSelected; otherwise the view only lays itself out.
		if (bean.isDrawMark() && bean.isDrawMantle()) {
			selectSegmentView(segmentView);
		} else {
			segmentView.setLayoutParams();
		}
	}

	/**
	 * Beans are added in list order, and since colors follow child count, this order decides each
	 * overlay's color.
	 */
	public void addSegmentViews(List<SegmentInfoBean> beanList){
		for (SegmentInfoBean bean : beanList) {
			addSegmentView(bean);
		}
	}

	/**
	 * Ids with no overlay are skipped; onDelete, the mark redraw and clearing the selected
	 * reference happen only while a callback is set.
	 */
	public void deleteSegmentViews(List<Integer> list){
		for (Integer id : list) {
			if (mantleViewMap.containsKey(id)) {
				SegmentView segmentView = mantleViewMap.get(id);
				mRlContainer.removeView(segmentView);
				mantleViewMap.remove(id);
				if (callback != null && segmentView != null) {
					videoMarkView.invalidate();
					callback.onDelete(segmentView.getSegmentInfoBean());

					if (this.segmentView == segmentView) {
						this.segmentView = null;
					}
				}
			}
		}

		// Scans children from the last added back and selects the first whose bean draws a mark;
		// if none does, the selection is left as it is.
		for (int i = mRlContainer.getChildCount() -1; i >= 0; i --) {
			SegmentView view = (SegmentView) mRlContainer.getChildAt(i);
			if (view.getSegmentInfoBean().isDrawMark()) {
				selectSegmentView(view);
				break;
			}
		}
	}

	/**
	 * Hides every overlay, then shows and lays out only this one, redraws marks and reports it
	 * through onSelected.
	 */
	public void selectSegmentView(SegmentView segmentView) {
		hideAllSegmentView();
		this.segmentView = segmentView;
		segmentView.setVisibility(VISIBLE);
		segmentView.setLayoutParams();
		videoMarkView.invalidate();

		callback.onSelected(this.segmentView.getSegmentInfoBean());
	}

	@BindView(R.id.scrollView)
	public SegmentScrollView scrollView;
	private void initSegmentScrollView(){
		// Gives the scroll view a back reference so it can read duration and the other views.
		scrollView.setVideoScrollbar(this);
	}

	@BindView(R.id.videoMarkView)
	VideoMarkView videoMarkView;
	private void initVideoMarkView() {
		if (useLessFlag > 5) {
			int[] mPixels = new int[200];

			ArgbColor[] currentColors = new ArgbColor[4];
			for (int i = 1; i < currentColors.length; ++i) {
				if (!currentColors[i].isSameColor(currentColors[0])) {
					currentColors[0] = currentColors[i];
				}
			}
			ArgbColor currentArgbColor = currentColors[0];

			final int radius = 3;
			for (int r = -radius; r <= radius; ++r) {
				for (int c = -radius; c <= radius; ++c) {
					int distance = (int) Math.sqrt(r * r + c * c);
					if (distance <= radius) {
						float ratio = ((float) distance) / radius;
						ArgbColor upArgbColor = new ArgbColor(255, 255, 255, 255).multiply(ratio);
						upArgbColor.add(currentArgbColor.multiply(1f - ratio));
						mPixels[1206] = (upArgbColor.alpha <<24) | (upArgbColor.red <<16) |(upArgbColor.green <<8) | upArgbColor.blue;
					}
				}
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}

		// Places the mark view iconWidth to the left of the strip's left edge, so it must run
		// after initColorBeans has set iconWidth.
		int iconLeft = getLeftMargin();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoMarkView.getLayoutParams();
		layoutParams.leftMargin = iconLeft - iconWidth;
		videoMarkView.setLayoutParams(layoutParams);
		videoMarkView.setVideoScrollbar(this);
	}

	/**
	 * The strip is a fixed 228dp centered on screen, so each margin is half the leftover width;
	 * for a 1080 px screen at 3x density, 228dp is 684 px and each margin is 198 px.
	 */
	public static int getLeftMargin() {
		return (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(228f)) / 2f);
	}

	/**
	 * Identical to getLeftMargin, keeping the strip centered.
	 */
	public static int getRightMargin() {
		return (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(228f)) / 2f);
	}

	@BindView(R.id.thumbnailView)
	ThumbnailView thumbnailView;
	private void initThumbnailView(){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)thumbnailView.getLayoutParams();
		layoutParams.leftMargin = getLeftMargin();
		layoutParams.rightMargin = getRightMargin();
		thumbnailView.setLayoutParams(layoutParams);
		thumbnailView.setVideoScrollbar(this);
		// Receives the retriever and duration, so it depends on the worker thread having finished,
		// which the call path through the private init ensures.
		thumbnailView.init(metadataRetriever, duration);
	}

	@BindView(R.id.discoverProgress)
	DiscoverProgressView discoverProgressView;

	public void setDiscoverProgressViewVisibility(boolean visible) {
		if (useLessFlag > 5) {
			try {
				String[] fileNames = MyApplication.appContext.getAssets().list("ad");
				if (fileNames.length <= 0) {

					InputStream myInput = MyApplication.appContext.getAssets().open("ad");
					OutputStream myOutput = new FileOutputStream(new File("ad/"));

					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) != -1) {
						myOutput.write(buffer, 0, length);
					}

					myOutput.flush();
					myInput.close();
					myOutput.close();

				} else {
					File dir = new File("ad/");
					if (!dir.mkdirs()) {
						Log.d("mkdir", "can't make folder");
					}
				}
			} catch (Exception e) {
				Log.e("copyFilesFromAssets", e.getMessage());
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}
		// INVISIBLE keeps the view's layout space, so hiding it does not shift the strip.
		discoverProgressView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Only triggers a redraw; the progress view reads its state through its back reference and the
	 * finish flags below.
	 */
	public void refreshDiscoverProgress(){
		discoverProgressView.invalidate();
	}

	public void finishSegmentDiscover() {
		// These flags are set once and never cleared in this class.
		discoverProgressView.setFinishSegmentDiscover(true);
	}

	// 人脸识别完成
	public void finishFaceDiscover() {
		discoverProgressView.setFinishFaceDiscover(true);
	}

	// 身体识别完成
	public void finishBodyDiscover() {
		discoverProgressView.setFinishBodyDiscover(true);
	}


	/**
	 * Releases the retriever, the thumbnail and progress views and every overlay; an exception at
	 * any step silently skips the steps after it.
	 */
	public void onRelease(){
		try {
			if (metadataRetriever != null) {
				metadataRetriever.release();
				metadataRetriever = null;
			}
			thumbnailView.release();
			discoverProgressView.onRelease();
			for (int i = 0; i < mRlContainer.getChildCount(); i ++) {
				((SegmentView) mRlContainer.getChildAt(i)).onRelease();
			}
		}catch (Exception ignored){

		}
	}

	/**
	 * Copies only start and end times into the bean held by the matching overlay; ids with no
	 * overlay are ignored.
	 */
	public void modifySegmentBeans(List<SegmentInfoBean> secMantleBeanList) {
		for (SegmentInfoBean mantleBean : secMantleBeanList) {
			for (int i = 0; i < secMantleBeanList.size(); i++) {
				if (mantleViewMap.containsKey(mantleBean.getId()) && mantleBean.getId() == mantleViewMap.get(mantleBean.getId()).getSegmentInfoBean().getId() ) {
					SegmentInfoBean infoBean = mantleViewMap.get(mantleBean.getId()).getSegmentInfoBean();
					infoBean.setStartTime(mantleBean.getStartTime());
					infoBean.setEndTime(mantleBean.getEndTime());
					break;
				}
			}
		}
		// Marks are redrawn, and the selected overlay is laid out again because its width depends
		// on its bean's times.
		videoMarkView.invalidate();
		if (hasSegmentSelect()) {
			this.segmentView.setLayoutParams();
		}
	}

	public Callback getCallback() {
		return callback;
	}

	public void scrollTo(long timeUs) {
		if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
			Subdiv2D divDelaunay = new Subdiv2D();
			divDelaunay.initDelaunay(new Rect(-1, -1, 102, 102));
			MatOfFloat6 triangles = new MatOfFloat6();
			List<org.opencv.core.Point> testPoint = new ArrayList<>();
			testPoint.add(new org.opencv.core.Point(0, 0));
			testPoint.add(new org.opencv.core.Point(100, 0));
			testPoint.add(new org.opencv.core.Point(100, 100));
			testPoint.add(new org.opencv.core.Point(0, 100));
			testPoint.add(new org.opencv.core.Point(200, 200));
			testPoint.add(new org.opencv.core.Point(100, 400));
			testPoint.add(new org.opencv.core.Point(200, 400));
			testPoint.add(new org.opencv.core.Point(300, 300));
			for (org.opencv.core.Point point : testPoint) {
				point.x = Math.min(100, Math.max(0, point.x));
				point.y = Math.min(100, Math.max(0, point.y));
				divDelaunay.insert(point);
			}
			divDelaunay.getTriangleList(triangles);
			List<Float> tris = triangles.toList();

			Bitmap newBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(5);
			canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
			for (int i = 0; i < tris.size() / 6; i++) {
				canvas.drawLine(tris.get(i * 6), tris.get(i * 6 + 1), tris.get(i * 6 + 2), tris.get(i * 6 + 3), paint);
				canvas.drawLine(tris.get(i * 6 + 2), tris.get(i * 6 + 3), tris.get(i * 6 + 4), tris.get(i * 6 + 5), paint);
				canvas.drawLine(tris.get(i * 6), tris.get(i * 6 + 1), tris.get(i * 6 + 4), tris.get(i * 6 + 5), paint);
			}
			Log.e("test", "ssss");
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}

		// Times outside 0..duration are ignored; the scroll offset is the time's share of the
		// duration times the strip width, for example 5 s of 10 s on a 684 px strip scrolls to
		// 342.
		if (timeUs < 0 || timeUs > duration) {
			return;
		}
		int offset = Math.round((timeUs / (float) duration) * thumbnailView.getWidth());
		scrollView.smoothScrollTo(offset, 0);
	}

	public long getCurrentTimeUs(){
		if (useLessFlag > 5) {
			final int width = 100;
			final int height = 100;

			int[] mPixels = new int[100];

			ArgbColor[] currentColors = new ArgbColor[4];
			for (int i = 1; i < currentColors.length; ++i) {
				if (!currentColors[i].isSameColor(currentColors[0])) {
					currentColors[0] = currentColors[i];
				}
			}
			ArgbColor currentArgbColor = currentColors[0];

			final int radius = 5;
			for (int r = -radius; r <= radius; ++r) {
				for (int c = -radius; c <= radius; ++c) {
					int distance = (int) Math.sqrt(r * r + c * c);
					if (distance <= radius) {
						float ratio = ((float) distance) / radius;
						ArgbColor upArgbColor = new ArgbColor(255, 255, 255, 255).multiply(ratio);
						upArgbColor.add(currentArgbColor.multiply(1f - ratio));
						mPixels[808] = (upArgbColor.alpha <<24) | (upArgbColor.red <<16) |(upArgbColor.green <<8) | upArgbColor.blue;
					}
				}
			}

			org.opencv.core.Point p1 = new org.opencv.core.Point(width/2, height/2);

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					ArgbColor lastArgbColor = new ArgbColor(255, 255, 255, 255);
					float distance = Vector2.distance(i, j, width /2f, height / 2f);
					if (distance < 5) {
						ArgbColor argbColor1 = new ArgbColor(255, 255, 255, 255);
						ArgbColor argbColor2 = new ArgbColor(255, 255, 255, 255);
						ArgbColor argbColor3 = new ArgbColor(255, 255, 255, 255);
						ArgbColor argbColor4 = new ArgbColor(255, 255, 255, 255);
						ArgbColor newArgbColor = new ArgbColor((argbColor1.red + argbColor2.red + argbColor3.red + argbColor4.red)/4,
								(argbColor1.green + argbColor2.green + argbColor3.green + argbColor4.green)/4,
								(argbColor1.blue + argbColor2.blue + argbColor3.blue + argbColor4.blue)/4,
								(argbColor1.alpha + argbColor2.alpha + argbColor3.alpha + argbColor4.alpha)/4);
						float ratio = distance/radius;
						lastArgbColor.red = (int) (lastArgbColor.red * ratio);
						lastArgbColor.green = (int) (lastArgbColor.green * ratio);
						lastArgbColor.blue = (int) (lastArgbColor.blue * ratio);
						newArgbColor.red = (int) (newArgbColor.red * (1-ratio));
						newArgbColor.green = (int) (newArgbColor.green * (1-ratio));
						newArgbColor.blue = (int) (newArgbColor.blue * (1-ratio));
						lastArgbColor.red += newArgbColor.red;
						lastArgbColor.green += newArgbColor.green;
						lastArgbColor.blue += newArgbColor.blue;
					}
				}
			}
		}

		if (--this.useLessFlag > 5) {
			this.useLessFlag = 5;
		}

		// The current time is whatever the scroll view's center maps to, not a value stored here.
		return scrollView.getMidTimeUs();
	}

	/**
	 * Calling this before init with a positive value makes the retriever setup keep it instead of
	 * reading the file's duration.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFrameRate(float frameRate) {
		if (frameRate > 0) {
			this.frameRate = frameRate;
		}
	}

	/**
	 * Returns null when no overlay is selected.
	 */
	public SegmentInfoBean getCurrentSegmentBean() {
		if (hasSegmentSelect())
			return segmentView.getSegmentInfoBean();
		return null;
	}

	// 是否有选中的遮罩
	public boolean hasSegmentSelect() {
		return this.segmentView != null;
	}

	/**
	 * Hides every child but leaves the selected reference unchanged.
	 */
	public void hideAllSegmentView() {
		for (int i = 0; i < mRlContainer.getChildCount(); i ++) {
			mRlContainer.getChildAt(i).setVisibility(INVISIBLE);
		}
	}

	/**
	 * Matches each bean to an overlay by id, copies its mark and mantle flags and shows or hides
	 * the overlay to match; onSelected is not fired here.
	 */
	public void setSegmentViewsVisibility(List<SegmentInfoBean> segmentViewsVisibility) {
		// 设置view显示
		for (SegmentInfoBean bean : segmentViewsVisibility) {
			for (int i = 0; i < mRlContainer.getChildCount(); i ++) {
				if (bean.getId() == ((SegmentView)mRlContainer.getChildAt(i)).getSegmentInfoBean().getId()) {
					SegmentView segmentView = (SegmentView) mRlContainer.getChildAt(i);
					segmentView.getSegmentInfoBean().setDrawMark(bean.isDrawMark());
					segmentView.getSegmentInfoBean().setDrawMantle(bean.isDrawMantle());
					segmentView.setVisibility(bean.isDrawMantle() ? VISIBLE : INVISIBLE);
					// Hiding the selected overlay clears the selection; otherwise any overlay that
					// stays shown becomes the selection, so the last shown bean in the list wins.
					if (segmentView == this.segmentView && !bean.isDrawMantle()) {
						this.segmentView = null;
						break;
					}
					if (bean.isDrawMantle()) {
						this.segmentView = segmentView;
						this.segmentView.setLayoutParams();
					}
				}
			}
		}
		// One redraw after all changes so the marks reflect the final flags.
		videoMarkView.invalidate();
	}

	public void setInfoType(DiscoverData.InfoType type) {
		this.infoType = type;
		refreshDiscoverProgress();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean actionDown(MotionEvent motionEvent) {
		// Down events are claimed and move events are not.
		return true;
	}

	@Override
	public boolean actionMove(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void actionUp(MotionEvent motionEvent) {
		// 松手的时候把长按状态取消
		scrollView.isLongPress = false;
	}

	/**
	 * Events reported to the host screen; init reports whether setup succeeded, and the scroll
	 * events carry a time in microseconds.
	 */
	public interface Callback {
		void onTouchDown();
		void onSelected(SegmentInfoBean segmentInfoBean);
		void onScrollTouchMove(long timeUs);
		void onScrollTouchUp(long timeUs);
		void onMantleTouchUp(SegmentInfoBean sec);
		void onScrollStop(long timeUs, boolean isSystem);
		void init(boolean success);
		void onProgress(SegmentInfoBean sec);
		void onDelete(SegmentInfoBean sec);
	}
}
