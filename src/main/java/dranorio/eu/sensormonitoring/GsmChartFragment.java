/*
 * Plots a history of raw signal readings as a step chart whose x value is the sample index, with
 * touch panning and pinch zooming of the visible window. Raw readings are kept in valueVector so
 * the whole series can be rebuilt through GsmUtils whenever the unit changes, while the series
 * itself holds converted values. The keep-left and keep-right toggles set alignLeft and
 * alignRight, which pin the window's edges to the first and newest index as samples arrive.
 * plotMinXValue and plotMaxXValue hold the window that adjustPlot, zoom and scroll all move.
 * onCreateView must run before addSample, clear or setValueType, since they all use the plot.
 */
package dranorio.eu.sensormonitoring;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Vector;

public class GsmChartFragment extends Fragment implements View.OnTouchListener {


    private XYPlot plot;
    private SimpleXYSeries gsmSeries;
    private Format xAxeFormater;
    private ToggleButton keepLeftButton;
    private Animation rightAnimation;
    private ToggleButton keepRightButton;
    /**
     * Index of the newest point. It is -1 after rebuilding an empty history, so the first sample
     * lands at 0.
     */
    private int lastXValue;
    /**
     * Only ever set to 0 in this class: the index of the oldest point.
     */
    private int firstXValue;
    /**
     * Current visible domain window, kept as floats because zoom and scroll move it by fractions
     * of an index.
     */
    private float plotMinXValue;
    private float plotMaxXValue;
    private boolean alignRight;
    private boolean alignLeft;
    private int valueType;

    /**
     * Raw readings in arrival order; the value at position i is plotted at x = i.
     */
    Vector<Integer> valueVector;
    private Animation leftAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        lastXValue = 0;
        firstXValue = 0;
        valueVector = new Vector<>();
        alignRight = true;
        alignLeft = true;
        // Turns an x value into its age relative to the newest sample, counting one index as one
        // second. For example, with lastXValue 100 the value 25 gives num 75 and the label "-1min
        // 15sec", and the value 100 gives "Now".
        xAxeFormater = new Format() {
            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo,
                                       FieldPosition pos) {
                int num = lastXValue - Math.round(((Number) obj).floatValue());

                // Until index 2 exists, no domain labels are drawn.
                if (lastXValue >= 2) {
                    if (num != 0) {
                        String str = "-";
                        str += ((num / 3600 != 0) ? num / 3600 + "h " : "");
                        num = num % 3600;
                        str += ((num / 60 != 0) ? num / 60 + "min " : "");
                        num = num % 60;
                        str += num + "sec";
                        toAppendTo.append(str);
                    } else if(num == 0){
                        toAppendTo.append("Now");
                    }

                }
                return toAppendTo;
            }

            @Override
            public Object parseObject(String source, ParsePosition pos) {
                return null;
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gsm_chart, container, false);
        keepRightButton = (ToggleButton) view.findViewById(R.id.keepRight);
        keepRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepRightLeftToggle(view);
            }
        });
        final ImageButton clearButton = (ImageButton) view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        keepLeftButton = (ToggleButton) view.findViewById(R.id.keepLeft);
        keepLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepRightLeftToggle(view);
            }
        });

        plot = (XYPlot) view.findViewById(R.id.mySimpleXYPlot);
        plot.getBorderPaint().setColor(Color.BLACK);


        // Dashed pattern for the range grid lines: a 1dp dash followed by a 6dp gap.
        gridFx = new DashPathEffect(new float[]{
                // always use DP when specifying pixel sizes, to keep things consistent across devices:
                PixelUtils.dpToPix(1), PixelUtils.dpToPix(6)}, 0);

        plot.getGraphWidget().getRangeSubGridLinePaint().setPathEffect(gridFx);
        plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(gridFx);

        // Removing the domain label, range label and title leaves more room for the graph itself.
        plot.getLayoutManager().remove(plot.getDomainLabel());

        plot.getLayoutManager().remove(plot.getRangeLabel());

        plot.getLayoutManager().remove(plot.getTitleWidget());

        // A fixed subdivision count keeps the number of domain labels constant however long the
        // history grows.
        plot.setDomainStep(XYStepMode.SUBDIVIDE, 2);

        plot.setDomainValueFormat(xAxeFormater);


        gsmSeries = new SimpleXYSeries("");
        plot.addSeries(gsmSeries, new StepFormatter(Color.WHITE, Color.argb(100, 70, 70, 70)));
        // Rebuilds from the retained vector, so a recreated view shows the earlier history.
        updatePlotOnVector();
        // Reapplies the retained toggle states to the new buttons and, through
        // keepRightLeftToggle, realigns the window.
        setKeepLeftButtonChecked(alignLeft);
        setKeepRightButtonChecked(alignRight);

        plot.setOnTouchListener(this);

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loads one tick animation per toggle button. The statement after these hands this
        // fragment to MainActivity, so only a MainActivity can host it.
        rightAnimation = AnimationUtils.loadAnimation(activity, R.anim.tick);
        leftAnimation = AnimationUtils.loadAnimation(activity, R.anim.tick);
        ((MainActivity) activity).setGsmChartFragment(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_show_percentage:
            case R.id.menu_show_rssi:
            case R.id.menu_show_dbm:
                setValueType(item.getItemId());
                // Returning false lets other fragments also receive the unit choice.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Empties both the plot and the stored history. updatePlotOnVector then adds a fresh empty
     * series and sets lastXValue to -1, so the next sample is plotted at 0.
     */
    public void clear() {
        plot.clear();
        valueVector.clear();
        firstXValue = 0;
        lastXValue = 0;
        updatePlotOnVector();

    }

    public void addSample(final int rssiValue) {

        // The raw value, the series point and the redraw are all posted to the plot's UI thread, so
        // the stored history and the series change together.
        plot.post(new Runnable() {

            @Override
            public void run() {

                // Stored raw so a later unit change can reconvert it.
                valueVector.add(rssiValue);
                int actualGsmValue = GsmUtils.getGsmValueOnRssi(rssiValue, valueType);
                // The pre-increment gives the new sample the next index.
                gsmSeries.addLast(++lastXValue, actualGsmValue);


                plot.redraw();

                // Realigns the window to take in the new index whenever either edge is pinned.
                if (alignLeft || alignRight)
                    adjustPlot();

                // The tick animation shows that a pinned edge followed the new sample.
                if (alignRight)
                    keepRightButton.startAnimation(rightAnimation);
                if (alignLeft)
                    keepLeftButton.startAnimation(leftAnimation);

            }

        });

    }

    public void setValueType(int valueType) {
        this.valueType = valueType;

        // Each unit gets fixed range bounds matching what GsmUtils can return: percent 0 to 100,
        // RSSI 0 to 31, and dBm -113 to -51, since a reading of 31 gives 2*31-113 = -51. Every
        // second tick is labelled. Any other id only changes the stored type.
        switch (valueType) {
            case R.id.menu_show_percentage:
                plot.setRangeBoundaries(0, BoundaryMode.FIXED, 100, BoundaryMode.FIXED);
                plot.setRangeValueFormat(new DecimalFormat("#"));
                plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 5);
                plot.setTicksPerRangeLabel(2);
                break;
            case R.id.menu_show_rssi:
                plot.setRangeBoundaries(0, BoundaryMode.FIXED, 31, BoundaryMode.FIXED);
                plot.setRangeValueFormat(new DecimalFormat("#"));
                plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2);
                plot.setTicksPerRangeLabel(2);
                break;
            case R.id.menu_show_dbm:
                plot.setRangeBoundaries(-113, BoundaryMode.FIXED, -51, BoundaryMode.FIXED);
                plot.setRangeValueFormat(new DecimalFormat("#"));
                plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 5);
                plot.setTicksPerRangeLabel(2);
                break;
        }
        // Reconverts the entire stored history in the new unit.
        updatePlotOnVector();
    }


    /**
     * Replaces the series rather than editing its points, converting every raw value with the
     * current valueType. x restarts at -1 before each pre-increment, so n stored values occupy 0
     * to n-1 and leave lastXValue at n-1. Domain boundaries are left as they were.
     */
    private void updatePlotOnVector() {
        plot.removeSeries(gsmSeries);
        gsmSeries = new SimpleXYSeries("");
        plot.addSeries(gsmSeries, new StepFormatter(Color.WHITE, Color.argb(100, 70, 70, 70)));
        lastXValue = -1;
        for (int i : valueVector) {
            gsmSeries.addLast(++lastXValue, GsmUtils.getGsmValueOnRssi(i, valueType));
        }
        plot.redraw();
    }


    private void setKeepLeftButtonChecked(boolean checked) {
        if (keepLeftButton.isChecked() != checked)
            keepLeftButton.setChecked(checked);
        // setChecked alone does not run the click listener, so the flag update is called directly.
        // It runs even when the state is unchanged, so the window is still realigned.
        keepRightLeftToggle(keepLeftButton);
    }

    private void setKeepRightButtonChecked(boolean checked) {
        if (keepRightButton.isChecked() != checked)
            keepRightButton.setChecked(checked);
        keepRightLeftToggle(keepRightButton);
    }

    private void keepRightLeftToggle(View v) {
        // The left button is recognised by identity; any other view updates the right flag.
        if (v == keepLeftButton) {
            alignLeft = ((ToggleButton) v).isChecked();
        } else {
            alignRight = ((ToggleButton) v).isChecked();
        }

        if (alignLeft || alignRight) {
            adjustPlot();
        }
    }

    private void adjustPlot() {
        // Skipped until there are two samples, since that would give a zero-width or inverted domain.
        if (firstXValue < lastXValue) {
            boolean shouldChangeDominRange = false;
            // With the left edge pinned, the window starts at the first index, and with the right
            // edge also pinned it ends at the newest index. With only the left edge pinned, the
            // end stays where it was.
            if (alignLeft) {
                plotMinXValue = firstXValue;
                shouldChangeDominRange = true;
                if (alignRight)
                    plotMaxXValue = lastXValue;
            } else if (alignRight) {
                shouldChangeDominRange = true;
                // With only the right edge pinned, the window slides and keeps its width: min 10,
                // max 20 and newest 25 give 15 to 25.
                plotMinXValue += lastXValue - plotMaxXValue;
                plotMaxXValue = lastXValue;
            }
            if (shouldChangeDominRange)
                plot.setDomainBoundaries(plotMinXValue, plotMaxXValue, BoundaryMode.FIXED);
            plot.redraw();
        }

    }

    // touch code

    static final int NONE = 0;
    static final int ONE_FINGER_DRAG = 1;
    static final int TWO_FINGERS_DRAG = 2;
    int mode = NONE;
    float firstFinger;
    float lastScrolling;
    float distBetweenFingers;
    float lastZooming;
    DashPathEffect gridFx;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The mask strips the pointer index from the action, so a second finger going down arrives
        // as ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                firstFinger = event.getX();
                mode = ONE_FINGER_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                distBetweenFingers = distance(event);
                // Fingers closer than 5 px stay in one-finger mode, which keeps the zoom ratio
                // from dividing by a near-zero distance.
                if (distBetweenFingers > 5f) {
                    mode = TWO_FINGERS_DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ONE_FINGER_DRAG) {
                    float oldFirstFinger = firstFinger;
                    firstFinger = event.getX();
                    // Dragging left gives a positive pan, moving the window towards newer indexes.
                    lastScrolling = oldFirstFinger - firstFinger;
                    scroll(lastScrolling);
                } else if (mode == TWO_FINGERS_DRAG) {
                    float oldDist = distBetweenFingers;
                    distBetweenFingers = distance(event);
                    // Spreading the fingers makes the ratio fall below 1, which narrows the
                    // window; for example, going from 200 px to 400 px gives 0.5.
                    lastZooming = (oldDist / distBetweenFingers);
                    zoom(lastZooming);
                }
                break;
        }
        // Mode is never reset when a finger lifts; the next ACTION_DOWN sets it again. After one
        // finger of a pinch lifts, distance returns the stored value, so the ratio stays 1. Every
        // touch is consumed.
        return true;
    }

    private void zoom(float scale) {
        // A pinch while both edges are pinned unpins both, since a window fixed at both ends
        // cannot change size. With only one edge pinned, that edge stays clamped below.
        if (alignRight && alignLeft) {
            setKeepRightButtonChecked(false);
            setKeepLeftButtonChecked(false);
        }
        // The window is scaled around its midpoint: min 0, max 100 and scale 0.5 give midpoint 50,
        // offset 25 and a window of 25 to 75. Each end is then clamped to the first and newest
        // index.
        float domainSpan = plotMaxXValue - plotMinXValue;
        float domainMidPoint = plotMaxXValue - domainSpan / 2.0f;
        float offset = domainSpan * scale / 2.0f;
        plotMinXValue = domainMidPoint - offset;

        if (plotMinXValue < firstXValue || alignLeft)
            plotMinXValue = firstXValue;

        plotMaxXValue = domainMidPoint + offset;
        if (plotMaxXValue > lastXValue || alignRight)
            plotMaxXValue = lastXValue;
        plot.setDomainBoundaries(plotMinXValue, plotMaxXValue, BoundaryMode.FIXED);
        plot.redraw();
    }

    private void scroll(float pan) {
        float domainSpan = plotMaxXValue - plotMinXValue;
        // Domain units per plot pixel: a span of 100 over 500 px with a pan of 50 gives an offset
        // of 10.
        float step = domainSpan / plot.getWidth();
        float offset = pan * step;
        if (offset > 0 && plotMaxXValue + offset > lastXValue)
            offset = lastXValue - plotMaxXValue;
        if (offset < 0 && plotMinXValue + offset < firstXValue)
            offset = firstXValue - plotMinXValue;

        // Both ends move by the same clamped offset, so the span is kept and the window stops at
        // the first or newest index.
        plotMaxXValue += offset;
        plotMinXValue += offset;



        plot.setDomainBoundaries(plotMinXValue,  plotMaxXValue, BoundaryMode.FIXED);
        plot.redraw();
    }

/**
 * Euclidean distance between the first two pointers. With fewer than two pointers it returns the
 * last stored distance, so callers see no change.
 */
private float distance(MotionEvent event) {
    float distBetweenFingers;
    if (event.getPointerCount() < 2) {
        distBetweenFingers = this.distBetweenFingers;
    } else {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        distBetweenFingers = (float) Math.sqrt(x * x + y * y);
    }
    return distBetweenFingers;
}


}
