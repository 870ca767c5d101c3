/*
 * Stand-in for the wearable support library's WearableListView (android.support.wearable.view),
 * which no registry serves: a vertical RecyclerView that reports a tapped row to its
 * ClickListener, its scrolling to its OnScrollListeners, and tells each row that is an
 * OnCenterProximityListener whether it is the one nearest the centre.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * After a scroll this stub leaves rows wherever they stop, unlike the library's list, which snaps
 * the nearest row to the centre.
 */
public class WearableListView extends RecyclerView {

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private View centralView;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
                }
                updateCentralView(true);
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                if (clickListener != null) {
                    clickListener.onClick((ViewHolder) getChildViewHolder(row));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        centralView = null;
        updateCentralView(false);
    }

    private void updateCentralView(boolean animate) {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || distanceToCentre(child) < distanceToCentre(nearest)) {
                nearest = child;
            }
        }
        if (nearest == null || nearest == centralView) {
            return;
        }
        centralView = nearest;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == nearest) {
                    ((OnCenterProximityListener) child).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(animate);
                }
            }
        }
        for (OnScrollListener listener : scrollListeners) {
            listener.onCentralPositionChanged(getChildAdapterPosition(nearest));
        }
    }

    private int distanceToCentre(View child) {
        return Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick, whereas the library's list calls it when
         * the empty area above the first row is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
