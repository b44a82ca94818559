/*
 * Stand-in for uk.co.deanwild.materialshowcaseview's MaterialShowcaseView, which no registry
 * reachable here serves: after its delay, lays over the activity's window a mask in the mask
 * colour with a clear hole around the target (a circle, or a rectangle), its title, its content
 * text and a button with the dismiss text, which removes it.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View mTarget;
    private int mMaskColour;
    private int mDelay;
    private int mShapePadding;
    private boolean mRectangle;
    private final LinearLayout mTexts;
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mDismiss;
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Private here, so the view can be made only through Builder; the library's
     * MaterialShowcaseView has public constructors taking a Context.
     */
    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        // the hole is cleared in this view's own layer, down to what lies beneath it
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // the mask takes every touch, so only the dismiss button leads on
        setClickable(true);

        mTexts = new LinearLayout(activity);
        mTexts.setOrientation(LinearLayout.VERTICAL);
        mTexts.setPadding(48, 48, 48, 48);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(24);
        mTitle.setVisibility(GONE);
        mContent = new TextView(activity);
        mContent.setTextColor(Color.WHITE);
        mContent.setTextSize(18);
        mDismiss = new Button(activity);
        mTexts.addView(mTitle);
        mTexts.addView(mContent);
        mTexts.addView(mDismiss);
        addView(mTexts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Package-private and given a callback run on dismissal, which MaterialShowcaseSequence here
     * uses to chain its items; the library's view is shown through a public show(Activity)
     * instead.
     */
    void show(final Activity activity, final Runnable onDismissed) {
        mDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
                onDismissed.run();
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
                // the texts go to the half of the screen that the target leaves free
                int[] target = new int[2];
                mTarget.getLocationInWindow(target);
                boolean targetBelow = target[1] + mTarget.getHeight() / 2 > window.getHeight() / 2;
                ((LayoutParams) mTexts.getLayoutParams()).gravity = targetBelow ? Gravity.TOP : Gravity.BOTTOM;
                window.addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, mDelay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mMaskColour);
        int[] target = new int[2];
        int[] own = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(own);
        float left = target[0] - own[0] - mShapePadding;
        float top = target[1] - own[1] - mShapePadding;
        float right = target[0] - own[0] + mTarget.getWidth() + mShapePadding;
        float bottom = target[1] - own[1] + mTarget.getHeight() + mShapePadding;
        if (mRectangle) {
            canvas.drawRect(left, top, right, bottom, mHolePaint);
        } else {
            float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + mShapePadding;
            canvas.drawCircle((left + right) / 2, (top + bottom) / 2, radius, mHolePaint);
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            mView.mTitle.setText(text);
            mView.mTitle.setVisibility(VISIBLE);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContent.setText(text);
            return this;
        }

        public Builder setDismissText(int resId) {
            return setDismissText(mActivity.getString(resId));
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismiss.setText(text);
            return this;
        }

        public Builder setMaskColour(int colour) {
            mView.mMaskColour = colour;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            mView.mDelay = delayMillis;
            return this;
        }

        public Builder setShapePadding(int padding) {
            mView.mShapePadding = padding;
            return this;
        }

        public Builder withRectangleShape() {
            mView.mRectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
