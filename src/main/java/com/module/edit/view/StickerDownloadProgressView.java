/*
 * Draws a download percentage as a rounded bar: a track, a fill as wide as the percentage, a round
 * thumb at the fill's end, and the percent text above, kept inside the view. The value first comes
 * from setTaskId, which reads the task's current progress. After that it comes from
 * ResDownloadManager progress and finish events for that task id while the view is attached. Every
 * change goes through setCurrentProcess, which redraws.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.library.utils.DimenUtils;
import com.library.utils.TextDrawer;
import com.module.AppApplication;
import com.module.store.ResDownloadManager;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadListener;

import unnamed.DownloadTask;

public class StickerDownloadProgressView  extends View implements DownloadListener {
    /**
     * Percent as supplied by callers and events. The fill width is width × currentProcess / 100.
     */
    private int currentProcess;
    private int progressColor = 0xFFFF6671;
    private int thumbColor = 0xFFFFFFFF;
    private int trackColor = 0xFFD9D9D9;
    private float thumbRadius= DimenUtils.dp2px(AppApplication.getAppContext(),3);
    private float barHeight= DimenUtils.dp2px(AppApplication.getAppContext(),10);
    private Rect textBounds=new Rect();
    private float width;
    private RectF progressRect=new RectF();
    /**
     * Eight radii, an x and a y value for each of the four corners. onLayout sets them all to half
     * the bar height, so the bar ends are fully round.
     */
    private float[] cornerRadii=new float[8];
    private Path clipPath=new Path();
    private String taskId;
    private float textPadding=DimenUtils.dp2px(AppApplication.getAppContext(),6);
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerDownloadProgressView(Context context) {
        super(context);
    }

    public StickerDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint.setTextSize(DimenUtils.dp2px(AppApplication.getAppContext(),10));
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        // Measures only the first two characters, "50". The result gives the text height used for
        // layout and the width used to place the label.
        paint.getTextBounds("50%",0,2,textBounds);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    public void setCurrentProcess(int process){
        this.currentProcess=process;
        invalidate();
    }

    public  void setTaskId(String taskId){
        this.taskId=taskId;
        DownloadTask task = DLDownLoadManager.getInstance().getTask(this.taskId);
        if(task!=null&&task.getTotalLength()!=0){
             // Percent is the downloaded fraction times 100, truncated: 512 of 2048 gives 0.25 and
             // so 25. A zero total is skipped to avoid dividing by zero, and an unknown task
             // leaves the current value unchanged.
             int process= (int) ((task.getCurrentLength()*1.0f/task.getTotalLength())*100);
             setCurrentProcess(process);
        }
    }

    @Override
    public void onStart(DownloadTask task) {

    }

    @Override
    public void onConnecting(DownloadTask task) {

    }

    @Override
    public void onProgress(DownloadTask task, int nowProgress) {
        // Progress for other tasks is ignored.
        if(TextUtils.equals(task.getTaskId(),taskId)){
            setCurrentProcess(nowProgress);
        }
    }

    @Override
    public void onFinish(DownloadTask task) {
        if(TextUtils.equals(task.getTaskId(),taskId)){
            // A finish forces 100, whatever the last progress event said.
            setCurrentProcess(100);
        }
    }

    @Override
    public void onStopped(DownloadTask task) {

    }

    @Override
    public void onError(DownloadTask task, int errorCode, String errorMsg) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width=widthMeasureSpec;
        // Height is the bar plus the text row and its padding, counted twice: once for the label
        // above and once as the same space below. With a 10 dp bar, 6 dp padding and text height
        // h, that is 10 + 2(h + 6) dp.
        int height= MeasureSpec.makeMeasureSpec((int) (barHeight+2*(textBounds.height()+textPadding)), MeasureSpec.EXACTLY);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width= getMeasuredWidth();
        float radius=barHeight/2;
        for (int  i=0;  i<cornerRadii.length;  i++){
            cornerRadii[i]=radius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything up to the outer restore is drawn below the text row, shifted down by the text
        // height plus padding.
        canvas.translate(0,textBounds.height()+textPadding);
        progressRect.set(0,0,width,barHeight);
        clipPath.reset();
        clipPath.addRoundRect(progressRect,cornerRadii, Path.Direction.CW);
        canvas.save();
        // Filling the rectangle through the rounded clip gives a bar with round ends.
        canvas.clipPath(clipPath);
        paint.setColor(trackColor);
        canvas.drawRect(progressRect,paint);
        canvas.restore();

        // The fill spans width × percent / 100: a 200 px bar at 30 gives 60 px.
        progressRect.set(0,0,width*(currentProcess*1.0f/100),barHeight);
        clipPath.reset();
        clipPath.addRoundRect(progressRect,cornerRadii, Path.Direction.CW);
        paint.setColor(progressColor);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRect(progressRect,paint);
        canvas.restore();

        paint.setColor(thumbColor);
        canvas.save();
        // translateOffset centres the thumb in the bar. With a 10 dp bar and a 3 dp radius it is
        // (10 − 6) / 2 = 2 dp, so the centre sits 5 dp down (half the bar) and 5 dp left of the
        // fill's end.
        float translateOffset=(barHeight-thumbRadius*2)*1.0f/2;
        canvas.translate(width*(currentProcess*1.0f/100)-translateOffset-thumbRadius,thumbRadius+translateOffset);
        canvas.drawCircle(0,0,thumbRadius,paint);
        canvas.restore();
        canvas.restore();

        // The label is centred on the thumb's x and then clamped to the view. At 0 percent it
        // starts at 0, and near 100 it ends at the right edge.
        float textLeft=width*(currentProcess*1.0f/100)-translateOffset-thumbRadius-textBounds.width()/2;
        if(textLeft<0){
            textLeft=0;
        }else if(textLeft>width-textBounds.width()){
            textLeft=width-textBounds.width();
        }
        paint.setColor(progressColor);
        TextDrawer.drawText(canvas,currentProcess+"%",(int) (textLeft),0,paint);
    }
}
