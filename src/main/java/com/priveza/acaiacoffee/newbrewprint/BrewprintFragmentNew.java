/*
 * Replays a recorded brew as a chart. The constructors supply a weight list sampled five times per
 * second and a list of brew plan markers. init_priveza_brewprint_plot sets up the axes and two
 * history series, and drawPlot then fills them, derives and smooths a velocity curve, and adds one
 * labelled point per plan. A background thread captures the rendered plot as a bitmap and reveals
 * it left to right through a ClipDrawable. It then posts ReplayDoneEvent on the default EventBus,
 * and the same event is posted when there is too little data or building the chart throws.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.misc.BrewprintUpperBoundSettings;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.brewprint.BrewprintPlan;
import com.priveza.brewprint.MyIndexFormat;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.androidplot.Plot;
import com.androidplot.util.PlotStatistics;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CubicInterpolation1d;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class BrewprintFragmentNew extends Fragment {

    public static final String TAG = "BrewprintFragment";

    private SimpleXYSeries velocitySeries;
    private SimpleXYSeries weightSeries;


    /**
     * Both history series use implicit x values, so a point's x is its insertion index; at five
     * samples per second, index 5·t is second t.
     */
    private SimpleXYSeries velocityHistorySeries = null;
    private SimpleXYSeries weightHistorySeries = null;

    private XYPlot privezaBrewPrintPlot = null;
    /**
     * Recording length in whole seconds, computed as sample count divided by 5 and truncated: 452
     * samples give 90. It chooses the domain step and bounds in init_priveza_brewprint_plot.
     */
    private int total_time = 0;
    /**
     * Stays 300 unless the CSV constructor supplies a value; it sets the fixed range ceiling and
     * the velocity scale.
     */
    private double targetWeight = 300;

    private Redrawer privezaBrewPrintredrawer;



    private FrameLayout brewprintContainerLayout;
    private ImageView brewprintClipImageView;
    /**
     * Built on the worker thread in drawPlot from the plot's drawing cache, then read on the UI
     * thread to step the reveal.
     */
    private ClipDrawable brewprintClip;



    //properties
    private ConvertedBrewprintData convertedBrewprintData;
    private ArrayList<Double> weightList;
    private ArrayList<BrewprintPlan> brewprintPlans;
    View view;

    LinearLayout add_beanStashLayout;



    /**
     * Leaves weightList and brewprintPlans null, so drawPlot's first access throws into its catch,
     * which logs and posts ReplayDoneEvent.
     */
    public BrewprintFragmentNew(){

    }

    public BrewprintFragmentNew(ConvertedBrewprintData convertedBrewprintData, double temporaryScale, double _targetWeight){
        //read in csv file

        this.convertedBrewprintData = convertedBrewprintData;
        // The raw weight text is parsed from its default-charset bytes into one weight per sample.
        weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(this.convertedBrewprintData.rawFileWeight.getBytes());
        Log.i(TAG, "Weight list size "+String.valueOf(weightList.size()));
        brewprintPlans = DirtyBrewprintHandler.convert_json_array_plan(convertedBrewprintData.skipData);
        total_time = (int)(weightList.size()/5.);
        this.targetWeight = _targetWeight;

    }
    /**
     * Takes the weight and plan lists from the object as they are and keeps the default target
     * weight of 300.
     */
    public BrewprintFragmentNew(BrewprintObject brewprintObject){
        total_time = (int)(brewprintObject.weightList.size()/5.);
        weightList = brewprintObject.weightList;
        Log.i(TAG, "Remote Weight size"+String.valueOf(weightList.size()));

        brewprintPlans = brewprintObject.planList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_brewprint, container, false);
        brewprintContainerLayout = (FrameLayout)view.findViewById(R.id.brewprint_container);
        brewprintClipImageView = (ImageView)view.findViewById(R.id.brewprint_clip);
        brewprintClipImageView.setImageResource(android.R.color.transparent);
        // The plot setup must run first, because it creates weightHistorySeries and
        // velocityHistorySeries, which drawPlot appends to.
        init_priveza_brewprint_plot(view);
        drawPlot();

        return view;
    }


    public void drawPlot() {
        ArrayList<Double> currentV_list = new ArrayList();
        try {


            int counter = 0;

            // Six or more samples are needed to draw; otherwise the replay is reported done at
            // once.
            if (weightList.size() > 5) {

                double x1 = weightList.get(0);

                // counter runs one ahead of i, so a velocity is taken at i = 4, 9, 14 and so on.
                // The first window spans four sample steps and later ones span five; weights 10 at
                // i=4 and 12 at i=9 give (12-10)*5 = 10.
                for (int i = 0; i != weightList.size(); ++i) {
                    ++counter;
                    double x2 = weightList.get(i);


                    /** plot our weight data here**/
                    weightHistorySeries.addLast(null, x2);

                    if (counter % 5 == 0) {
                        double currentVelocity = (x2 - x1) * 5;
                        currentV_list.add(currentVelocity);
                        x1 = x2;
                    }
                }

                double v[] = new double[currentV_list.size()];


                for (int i = 0; i != currentV_list.size(); ++i) {

                    v[i] = currentV_list.get(i);
                }



                // Maps velocity onto the weight axis; with the default target of 300 this is
                // 2·scaleYMax, against a range ceiling of 300·scaleYMax.
                double vScale = (targetWeight*BrewprintUpperBoundSettings.scaleYMax/150.0);
                //only run interpolation if there are at least 5 samples
                if(v.length>=5) {
                    CubicInterpolation1d interp = new CubicInterpolation1d();
                    // The velocity values are smoothed by androidplot's cubic interpolation with
                    // factor 5, and each result is appended at the next implicit index, starting
                    // from 0.
                    double[] doubles1 = interp.interpolate(v, 5);

                    Log.i(TAG, "Interped v size" + String.valueOf(doubles1.length));
                    for (int i = 0; i != doubles1.length; ++i) {
                        ApplicationUtils.logcat(TAG, "v=" + String.valueOf(doubles1[i]));
                        velocityHistorySeries.addLast(null, doubles1[i] * vScale);
                    }
                }


                //x index is 5X the plan position (5 samples per second)

                for (int i=0; i != brewprintPlans.size();++i) {

                    final BrewprintPlan brewprintPlan = brewprintPlans.get(i);

                    // posX is in seconds and is turned into a sample index, so posX 30 lands at x
                    // 150. Each plan is its own one-point series so that it carries its own label.
                    Number[] series1Numbers = {brewprintPlan.posX * 5.0, brewprintPlan.posY};
                    SimpleXYSeries series1 = new SimpleXYSeries(
                            Arrays.asList(series1Numbers),
                            SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, brewprintPlans.get(i).title);


                    LineAndPointFormatter series1Format = new LineAndPointFormatter();

                    series1Format.setPointLabelFormatter(new PointLabelFormatter());

                    // Without an attached activity the formatter XML can't be loaded, so the
                    // remaining markers are skipped, while the replay still goes on below.
                    if (getActivity() == null) {
                        break;
                    }
                    series1Format.configure(getActivity(),
                            R.xml.line_point_formatter_with_plf1);

                    series1Format.setPointLabeler(new PointLabeler() {
                        @Override
                        public String getLabel(XYSeries series, int index) {

                            // Titles starting with an underscore are resolved through
                            // ApplicationUtils.getOriginStr before display; other titles are shown
                            // as they are.
                            if (brewprintPlan.title.startsWith("_")) {
                                return ApplicationUtils.getOriginStr(getActivity(), 0, brewprintPlan.title);
                            } else {
                                return brewprintPlan.title;
                            }
                        }
                    });

                    privezaBrewPrintPlot.addSeries(series1, series1Format);


                }


                // The plot stays hidden while it renders into the drawing cache that the worker
                // thread captures.
                privezaBrewPrintPlot.setVisibility(View.INVISIBLE);

                privezaBrewPrintPlot.setDrawingCacheEnabled(true);
                privezaBrewPrintPlot.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);



                Thread myThread;
                myThread = new Thread(){
                    private int stage = 0;

                    @Override
                    public void run() {
                        try  {
                            // The one-second wait gives the plot time to lay out and render before
                            // its drawing cache is read.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {

                            Bitmap b = privezaBrewPrintPlot.getDrawingCache();
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(b);


                            // Left gravity with horizontal clipping shows the bitmap from its left
                            // edge, widening as the level rises from 0 to 10000.
                            brewprintClip = new ClipDrawable(bitmapDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);


                        }catch (Exception e){
                            e.printStackTrace();

                        }

                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "Setting...");
                                    // The plot's series are removed and the plot is shown again,
                                    // so the chart picture comes from the clip on
                                    // brewprintClipImageView rather than from the live plot.
                                    privezaBrewPrintPlot.clear();
                                    privezaBrewPrintPlot.setVisibility(View.VISIBLE);

                                    brewprintClipImageView.setBackground(brewprintClip);
                                    brewprintClipImageView.setVisibility(View.VISIBLE);
                                }
                            });


                            // Steps of 20 reach 10000 exactly after 500 passes, and with a 2 ms
                            // sleep per pass the reveal takes at least about one second. Each
                            // posted Runnable reads stage when it runs on the UI thread.
                            while (stage != 10000) {
                                try  {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stuff that updates the UI
                                        try {
                                            // Failures here, including a null clip, are swallowed
                                            // so that the loop keeps running.
                                            brewprintClip.setLevel(stage);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                stage = stage + 20;
                            }

                        } catch (Exception e) {
                        }

                        //set the post event here
                        EventBus.getDefault().post(new ReplayDoneEvent());
                    }



                };
                myThread.start();

            }else{
                EventBus.getDefault().post(new ReplayDoneEvent());
            }



        }catch (Exception e){
            Log.e(TAG, "Unable to draw brewprint", e);
            // Any failure while building the chart still reports the replay as done, so the event
            // is sent on this path too.
            EventBus.getDefault().post(new ReplayDoneEvent());
        }
    }





    /**
     * Styles the plot, fixes the range to 0..targetWeight·scaleYMax, adds the weight fill and the
     * velocity line, and sizes the domain from total_time. It needs an attached context and must
     * run before drawPlot.
     */
    public void init_priveza_brewprint_plot(View view) {

        velocitySeries = new SimpleXYSeries("velocitySeries");
        weightSeries = new SimpleXYSeries("weightSeries");



        // initialize our XYPlot reference
        privezaBrewPrintPlot = (XYPlot) view.findViewById(R.id.brewprint_android_plot);

        privezaBrewPrintPlot.getBackgroundPaint().setColor(getContext().getResources().getColor(R.color.xyplot_bg_paint_color));
        privezaBrewPrintPlot.getBorderPaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);

        // Created here with empty titles; drawPlot fills them after this method returns.
        velocityHistorySeries = new SimpleXYSeries("");
        velocityHistorySeries.useImplicitXVals();

        weightHistorySeries = new SimpleXYSeries("");
        weightHistorySeries.useImplicitXVals();

        privezaBrewPrintPlot.getGraphWidget().setPaddingBottom(0.0f);


        privezaBrewPrintPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);

        privezaBrewPrintPlot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);

        privezaBrewPrintPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);


        Log.i(TAG, "target weight="+String.valueOf(targetWeight));

        // Reads targetWeight as the constructor left it, so the axis is fixed once this method
        // runs.
        privezaBrewPrintPlot.setRangeBoundaries(0, targetWeight  *BrewprintUpperBoundSettings.scaleYMax, BoundaryMode.FIXED);

        privezaBrewPrintPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.setRangeLabel("");


        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        privezaBrewPrintPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getContext().getResources().getDimension(R.dimen.domain_tick_label_font_size));
        privezaBrewPrintPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getContext().getResources().getDimension(R.dimen.domain_tick_label_font_size));
        privezaBrewPrintPlot.getDomainLabelWidget().getLabelPaint().setTextSize(getContext().getResources().getDimension(R.dimen.domain_label_font_size));


        privezaBrewPrintPlot.getGraphWidget().setRangeAxisLeft(true);
        privezaBrewPrintPlot.getGraphWidget().setRangeAxisPosition(true, true, 0, "");


        //currently theme color is 53 161 221

        Paint titlePaint = new Paint();
        titlePaint.setAlpha(190);

        // Both ends of the gradient use the same theme colour, so the fill is a flat colour; the
        // alpha of 190 makes it partly transparent.
        Shader shader = new LinearGradient(0, 0, 400, 400, Color.rgb(53, 161, 221),
                Color.rgb(53, 161, 221), Shader.TileMode.CLAMP);
        titlePaint.setShader(shader);

        //first, fill the weight curve so it sits below
        LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, null);
        series1Format.setFillPaint(titlePaint);

        privezaBrewPrintPlot.addSeries(weightHistorySeries,
                series1Format);


        //second, add the velocity
        LineAndPointFormatter highlightLineFormatter = new LineAndPointFormatter(Color.rgb(255, 255, 255), null, null, null);
        Paint paint = highlightLineFormatter.getLinePaint();
        paint.setStrokeWidth(2);
        highlightLineFormatter.setLinePaint(paint);

        highlightLineFormatter.enableShadows();
        privezaBrewPrintPlot.addSeries(velocityHistorySeries,


                highlightLineFormatter);



        privezaBrewPrintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);

        MyIndexFormat indexFormat = null;

        // Recordings over 60 s get a step of a tenth of their length: 120 s gives a step of 12 and
        // an index format of 60. Shorter recordings get a step of 10 and a format of 50.
        if (total_time > 60) {
            privezaBrewPrintPlot.setDomainStepValue(total_time / 10);
            privezaBrewPrintPlot.setTicksPerDomainLabel(5);
            indexFormat = new MyIndexFormat((total_time * 5)/10);
        } else {
            privezaBrewPrintPlot.setDomainStepValue(10);
            privezaBrewPrintPlot.setTicksPerDomainLabel(5);
            indexFormat = new MyIndexFormat(50);
        }

        // Over 30 s, the domain ends 10 past the last sample index, so 90 s gives 460. Shorter
        // recordings use a fixed 160, which covers 32 s at five samples per second.
        if (total_time > 30) {
            privezaBrewPrintPlot.setDomainBoundaries(0, 10 + total_time * 5, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(10 + total_time * 5);
        } else {
            privezaBrewPrintPlot.setDomainBoundaries(0, 160, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(160);
        }
        //pack the margin
        privezaBrewPrintPlot.getDomainLabelWidget().pack();

        privezaBrewPrintPlot.setRangeLabel("");
        privezaBrewPrintPlot.setRangeValueFormat(new DecimalFormat("#"));
        privezaBrewPrintPlot.setDomainValueFormat(new DecimalFormat("#"));

        PlotStatistics histStats = new PlotStatistics(1000, false);

        indexFormat.Labels = new String[]{"0s", "30s", "60s"};
        privezaBrewPrintPlot.getGraphWidget().setDomainValueFormat(indexFormat);
        privezaBrewPrintPlot.addListener(histStats);

        Paint rangeOriginLinePaint = new Paint();
        rangeOriginLinePaint.setColor(getResources().getColor(R.color.priveza_black));
        rangeOriginLinePaint.setStrokeWidth(3);
        privezaBrewPrintPlot.getGraphWidget().setRangeOriginLinePaint(rangeOriginLinePaint);

        //end of plotting configuration


        // configure a Redrawer to execute on the UI thread ('main' thread of Android app) at 60 fps
        privezaBrewPrintredrawer = new Redrawer(Arrays.<Plot>asList(privezaBrewPrintPlot), 60, false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The Redrawer was created with its start flag false, so the plot is redrawn at 60 fps
        // only once it is started here. onDestroy finishes it, while onPause leaves it running.
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.start();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        //stop redrawer
        if(privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.finish();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
