/*
 * Shows an image file scaled to fit inside the view and lets the user drag the four edges of a
 * crop rectangle over it, then cuts the chosen area out as one bitmap or as a 3×3 set of tiles.
 * setImagePath uses the size stored by onMeasure, decodes and scales the file, and starts both the
 * fixed image bounds and the crop rectangle at the whole centered image. On touch down,
 * onTouchEvent picks one edge handle, and each move shifts only that edge within the image bounds.
 * onDraw repaints the image, border, handles and, for crop type 9, the grid lines. The crop
 * methods read the same fields to turn view coordinates into offsets inside the scaled bitmap.
 */
package com.app.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.core.util.DimenUtils;

/**
 * 切图UI绘制
 */
public class ImageCropView extends View {

    public int dragMode = 0; // 0: 无拖动, 1: top 边界, 2: bottom 边界, 3: left 边界, 4: right 边界
    public Paint handlePaint;
    /**
     * Position of the last ACTION_DOWN; only the handle hit tests read these, while move handling
     * uses the event's own coordinates.
     */
    public int touchX;
    public int touchY;
    /**
     * Together with imageTop, imageRight and imageLeft, the view-space bounds of the drawn
     * sourceBitmap; dragged edges cannot pass them, and the crop methods subtract imageLeft and
     * imageTop to get offsets inside sourceBitmap.
     */
    public int imageBottom;
    public int imageTop;
    public int imageRight;
    public int imageLeft;
    /**
     * Set from 10dp in initPaints; handles are drawn with half of it, hit zones reach two or four
     * times it, and dragging keeps opposite edges more than this far apart.
     */
    public int handleRadius;
    /**
     * Only the value 9 changes anything here, adding grid lines in onDraw; neither crop method
     * reads it.
     */
    public int cropType = 1; // 默认为1宫格
    public Paint borderPaint;
    public Paint gridPaint;
    /**
     * Keeps the last result of getCropBitmap so recycleBitmaps can free it.
     */
    public Bitmap croppedBitmap;
    public Bitmap originalBitmap;
    /**
     * The decoded image scaled to fit the view; drawing and cropping both use this copy, so
     * results have its resolution rather than the file's.
     */
    public Bitmap sourceBitmap;
    /**
     * Crop rectangle in view coordinates, starting equal to the image bounds and changed only by
     * dragging.
     */
    public int cropTop;
    public int cropBottom;
    public int cropLeft;
    public int cropRight;
    /**
     * Raw sizes from the measure specs; they stay 0 until the first measure pass, and setImagePath
     * and onDraw depend on them.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Tiles from the last getCrop9Bitmap call, in row-major order.
     */
    public ArrayList<Bitmap> gridBitmaps;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setCropType(int cropType) {
        this.cropType = cropType; // 1:不需要切割 9:九宫格切割
    }

    /**
     * Expects onMeasure to have run, since the fit is computed from viewWidth and viewHeight; each
     * call resets the crop rectangle to the whole image.
     */
    public void setImagePath(String imagePath) {
        Log.e("123:。。。","width:"+viewWidth+"===height:"+viewHeight);
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        // A file that won't decode leaves nothing to crop; saving then reports the failure.
        if (originalBitmap == null) return;
        int img_width = originalBitmap.getWidth();
        int img_height = originalBitmap.getHeight();
        // The scale fits the image inside the view less a handle's width per side. Example: view
        // 1080×1500, handleRadius 30, image 2000×1000 gives min(1020/2000, 1440/1000) = 0.51, so a
        // 1020×510 bitmap.
        double scale = Math.min((viewWidth - (handleRadius * 2)) * 1.0 / img_width, (viewHeight - (handleRadius * 2)) * 1.0 / img_height);
        sourceBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (img_width * scale), (int) (img_height * scale), true);
        // Integer halves center the bitmap; a height of 510 in a 1500-high view gives top 495 and
        // bottom 1005, while an odd height such as 511 also gives 495 and 1005, one row less than
        // the bitmap.
        cropTop = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        cropBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
        cropLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        cropRight = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        // These start equal to the crop edges but stay fixed while the crop edges move.
        imageTop = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        invalidate();
    }

    public final void initPaints() {
        // 初始化边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#6353FB"));
        borderPaint.setStrokeWidth(DimenUtils.dpToPx(2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#FFFFFF"));
        gridPaint.setStrokeWidth(DimenUtils.dpToPx(1));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        // 初始化手柄画笔
        handlePaint = new Paint();
        handlePaint.setColor(Color.parseColor("#6353FB"));
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);

        handleRadius = DimenUtils.dpToPx(10); // 手柄半径为10dp
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are kept whatever the measure mode, while the call to super above sets
        // the measured dimension.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // Drawn at the same centered offset used for imageLeft and imageTop, so the picture
            // lines up with the crop coordinates.
            canvas.drawBitmap(sourceBitmap, (viewWidth / 2 - sourceBitmap.getWidth() / 2), (viewHeight / 2 - sourceBitmap.getHeight() / 2), handlePaint);
            // 绘制边框
            canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
            // 绘制裁剪区域的手柄
            canvas.drawCircle((cropLeft / 2 + cropRight / 2), cropTop, (handleRadius / 2), handlePaint); // Top handle
            // Each handle sits at the midpoint of its edge, found by adding halves after integer
            // division, and is drawn with radius handleRadius / 2.
            canvas.drawCircle(cropRight, (cropTop / 2 + cropBottom / 2), (handleRadius / 2), handlePaint); // Right handle
            canvas.drawCircle((cropLeft / 2 + cropRight / 2), cropBottom, (handleRadius / 2), handlePaint); // Bottom handle
            canvas.drawCircle(cropLeft, (cropTop / 2 + cropBottom / 2), (handleRadius / 2), handlePaint); // Left handle
            // 绘制九宫格区域
            if (cropType == 9) {
                // Vertical lines at one and two thirds of the width; for a crop 300 wide starting
                // at x 30 they fall at 130 and 230.
                canvas.drawLine(cropLeft + (cropRight - cropLeft) / 3, cropTop, cropLeft + (cropRight - cropLeft) / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft + (cropRight - cropLeft) * 2 / 3, cropTop, cropLeft + (cropRight - cropLeft) * 2 / 3, cropBottom, gridPaint);

                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 1 / 3, cropRight, cropTop + (cropBottom - cropTop) * 1 / 3, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 2 / 3, cropRight, cropTop + (cropBottom - cropTop) * 2 / 3, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates of this event; the fields with the same names keep only the touch-down
        // point.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = touchX;
                this.touchY = touchY;
                // Each gesture starts with no edge chosen; the tests run in the order top, bottom,
                // left, right, so where zones overlap on a small crop the earlier edge wins.
                dragMode = 0;
                // 判断点击是否在 top 或 bottom 边界附近
                if (this.touchX > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 && this.touchX < (cropLeft / 2 + cropRight / 2) + handleRadius * 2 && this.touchY > cropTop - handleRadius * 2 && this.touchY < cropTop + handleRadius * 2) {
                    // 判断是否在 top 边界附近
                    dragMode = 1;
                    return true;
                }
                if (this.touchX > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 && this.touchX < (cropLeft / 2 + cropRight / 2) + handleRadius * 2 && this.touchY > cropBottom - handleRadius * 2 && this.touchY < cropBottom + handleRadius * 2) {
                    // 判断是否在 bottom 边界附近
                    dragMode = 2;
                    return true;
                }
                // The side zones reach 4 × handleRadius left and right of the edge but only 2 ×
                // handleRadius above and below its midpoint; with handleRadius 30 and cropLeft 30,
                // touches with x from -89 to 149 qualify.
                if (this.touchX > cropLeft - handleRadius * 4 && this.touchX < cropLeft + handleRadius * 4 && this.touchY > (cropTop / 2 + cropBottom / 2) - handleRadius * 2 && this.touchY < (cropTop / 2 + cropBottom / 2) + handleRadius * 2) {
                    // 判断是否在 left 边界附近
                    dragMode = 3;
                    return true;
                }
                if (this.touchX > cropRight - handleRadius * 4 && this.touchX < cropRight + handleRadius * 4 && this.touchY > (cropTop / 2 + cropBottom / 2) - handleRadius * 2 && this.touchY < (cropTop / 2 + cropBottom / 2) + handleRadius * 2) {
                    // 判断是否在 right 边界附近
                    dragMode = 4;
                    return true;
                }
                // A touch away from every handle leaves dragMode 0, so later moves in this gesture
                // change nothing.
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动时根据当前选定的边界移动边界线
                switch (dragMode) {
                    case 1:
                        // 上边界
                        touchY = (int) event.getY();
                        // A move outside the range is ignored, not clamped, so the edge stays at
                        // its last accepted position; the range keeps the top edge inside the
                        // image and more than handleRadius above the bottom edge.
                        if (touchY >= imageTop && touchY < cropBottom - handleRadius) {
                            cropTop = touchY;
                            invalidate();
                        }
                        break;
                    case 2:
                        // 下边界
                        touchY = (int) event.getY();
                        // Mirrors the top case: the bottom edge stays inside the image and more
                        // than handleRadius below the top edge.
                        if (touchY > cropTop + handleRadius && touchY <= imageBottom) {
                            cropBottom = touchY;
                            invalidate();
                        }
                        break;
                    case 3:
                        // 左边界
                        touchX = (int) event.getX();
                        if (touchX >= imageLeft && touchX < cropRight - handleRadius) {
                            cropLeft = touchX;
                            invalidate();
                        }
                        break;
                    case 4:
                        // 右边界
                        touchX = (int) event.getX();
                        if (touchX > cropLeft + handleRadius && touchX <= imageRight) {
                            cropRight = touchX;
                            invalidate();
                        }
                        break;
                }
                Log.e("123:","location:"+dragMode+"===top:"+cropTop+"===bottom:"+cropBottom+"===left:"+cropLeft+"===right:"+cropRight);
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view even
        // when no handle was hit.
        return true;
    }

    public Bitmap getCropBitmap() {
        // 这里你可以用 cropTop, cropBottom, cropLeft, cropRight 来裁剪图片
        if (sourceBitmap == null) return null;
        // Offsets are crop edges minus the image origin, so cropLeft 130 with imageLeft 30 starts
        // at column 100 of sourceBitmap; width and height are the crop size in displayed pixels.
        croppedBitmap = Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft, cropTop-imageTop,cropRight-cropLeft,cropBottom-cropTop);
        return croppedBitmap;
    }

    public ArrayList<Bitmap> getCrop9Bitmap() {
        gridBitmaps = new ArrayList<>();
        // With no image loaded this returns an empty list rather than null.
        if (sourceBitmap == null) return gridBitmaps;
        // Integer thirds: a crop 1000 wide gives tiles 333 wide, so the rightmost pixel column is
        // left out.
        int gridWidth = (cropRight - cropLeft) * 1 / 3;
        int gridHeight = (cropBottom - cropTop) * 1 / 3;
        // 第一行
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft, cropTop-imageTop, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + gridWidth, cropTop-imageTop, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + 2 * gridWidth, cropTop-imageTop, gridWidth, gridHeight));
        // 第二行
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft, cropTop-imageTop + gridHeight, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + gridWidth, cropTop-imageTop + gridHeight, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + 2 * gridWidth, cropTop-imageTop + gridHeight, gridWidth, gridHeight));
        // 第三行
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft, cropTop-imageTop + 2 * gridHeight, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + gridWidth, cropTop-imageTop + 2 * gridHeight, gridWidth, gridHeight));
        gridBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft-imageLeft + 2 * gridWidth, cropTop-imageTop + 2 * gridHeight, gridWidth, gridHeight));
        return gridBitmaps;
    }

    /**
     * After this, sourceBitmap is null, so onDraw draws nothing until setImagePath is called again.
     */
    public void recycleBitmaps() {
        // Each reference is cleared after recycling so later null checks treat the view as empty;
        // the crop methods then return null or an empty list.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (gridBitmaps != null) {
            gridBitmaps.clear();
            gridBitmaps = null;
        }
    }

}
