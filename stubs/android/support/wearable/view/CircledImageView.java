/*
 * Stand-in for the wearable support library's CircledImageView (android.support.wearable.view),
 * which no registry serves: an ImageView drawn inside a circle of circleRadius, whose starting
 * value is the layout's circle_radius attribute.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    private final Path circle = new Path();
    private float circleRadius;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("circle_radius", "attr", context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        circleRadius = values.getDimension(0, 0);
        values.recycle();
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restore();
    }
}
