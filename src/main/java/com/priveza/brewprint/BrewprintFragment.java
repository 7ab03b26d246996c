/*
 * Displays a recorded brew as a filled weight curve with a velocity line and labelled plan points,
 * then replaces the live curves with a snapshot revealed from left to right. The constructor
 * derives the duration and the range bound from the brew data. onCreateView calls
 * init_priveza_brewprint_plot, which creates the series and sets the axes, before drawPlot, which
 * fills them; the order matters. The x axis is the sample index at five samples per second, so
 * plan positions and domain bounds are scaled to it. A Redrawer repaints the plot between onResume
 * and onDestroy.
 */
package com.priveza.brewprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.priveza.coffeescale.R;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class BrewprintFragment extends Fragment {
    public static final String TAG = "BrewprintFragment";
	
	private Redrawer privezaBrewPrintredrawer;
		
	private SimpleXYSeries weightSeries = null;
	private SimpleXYSeries velocityHistorySeries = null;
	private SimpleXYSeries weightHistorySeries = null;
	
	private SimpleXYSeries velocitySeries = null;
	
	private final double vScale = 0.8f;

	private ImageView brewprintClipImageView;

	private FrameLayout brewprintContainerLayout;
	private ClipDrawable brewprintClip;
	private XYPlot privezaBrewPrintPlot = null;
		
	private double water_weight = 0;
	private int total_time = 0;

	View view;

	private BrewprintObject brewprintObject;
	
	LinearLayout add_beanStashLayout;
	
	
	/**
	 * total_time is truncated to whole seconds: 412 samples give 82.4, stored as 82.
	 */
	public BrewprintFragment(BrewprintObject brewprintObject) {
		this.brewprintObject = brewprintObject;
		// weight samples are 0.2s apart, five per second
		total_time = (int) (this.brewprintObject.weightList.size() / 5.0);
		// Becomes the fixed upper bound of the range axis in init_priveza_brewprint_plot.
		water_weight = this.brewprintObject.brewprintParseObject.getDouble("waterWeight");
		Log.i(TAG, "Total time " + String.valueOf(total_time));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {		
		view = inflater.inflate(R.layout.fragment_brewprint, container, false);
		
		brewprintContainerLayout = (FrameLayout) view.findViewById(R.id.brewprint_container); 
		brewprintClipImageView = (ImageView) view.findViewById(R.id.brewprint_clip);
		// The image view starts transparent. The reveal thread in drawPlot later sets the snapshot
		// clip as its background.
		brewprintClipImageView.setImageResource(android.R.color.transparent);	
				
		// This must run before drawPlot, which adds points to series created here and adds plan
		// series to the plot looked up here.
		init_priveza_brewprint_plot(view);
		drawPlot();

		return view;
	}
	
	
	/**
	 * Fills the history series from weightList and starts the reveal. With five samples or fewer
	 * nothing is drawn, no plan points are added and the plot stays as configured.
	 */
	public void drawPlot() {
		
		// dont draw weight history if it is too short
		
		ArrayList<Double> weightVelocityArraylist = new ArrayList<Double>();
		
		if (brewprintObject.weightList.size() > 5) {			
			double lastWeight = brewprintObject.weightList.get(0);
			double currentWeight = 0;
			int resolution = 5; // every 0.2s
			
			int tempSize = 0;
			
			for (int i = 0; i != this.brewprintObject.weightList.size(); i++) {
				tempSize++;
				
				currentWeight = brewprintObject.weightList.get(i);
				
				// Implicit x values put sample i at x = i, so x counts fifths of a second.
				weightHistorySeries.addLast(null, currentWeight);
								
				// Every fifth sample gives one velocity point: the weight gained since the
				// previous point, times 5. For example, sample index 4 at 2.0 after sample 0 at
				// 0.0 gives (2.0 - 0.0) * 5 = 10. Later points compare samples 9, 14, 19 and so on
				// with the sample five before.
				if (tempSize % resolution == 0) {
					double velocity = (currentWeight - lastWeight) * resolution;
					weightVelocityArraylist.add(velocity);
					lastWeight = currentWeight;	
				}
			}
			
			double[] weightVelocityArray = new double[weightVelocityArraylist.size()];
			
			for (int i = 0; i != weightVelocityArraylist.size(); i++) {
				weightVelocityArray[i] = weightVelocityArraylist.get(i);
			}

			// Interpolation needs at least five velocity points, which takes at least 25 samples.
			// Shorter brews keep the weight fill but get no velocity line.
			if (weightVelocityArray.length >= resolution)
			{			
				CubicInterpolation1d cubicInterpolation1d = new CubicInterpolation1d();
			
				double[] interpedVHistory = cubicInterpolation1d.interpolate(weightVelocityArray, resolution); 
				
				Log.i("BrewprintFragment", "Interped v size"+String.valueOf(interpedVHistory.length));		
				
				for (int i = 0; i != interpedVHistory.length; i++) {
					velocityHistorySeries.addLast(null, (interpedVHistory[i] * vScale));
				}
			}
			
			// draw shot plan plans
			
			ArrayList<BrewprintPlan> planList = brewprintObject.planList;
			
			for (int i = 0; i !=  planList.size(); i++) {
				
				final BrewprintPlan brewprintPlan = planList.get(i);
				
				// posX is multiplied by 5 to land on the sample-index x axis, the same factor used
				// for total_time. posY is used as is on the weight axis.
				Number[] plan_num = new Number[] { 
			            brewprintPlan.posX * 5.0, brewprintPlan.posY
			    };
				
				SimpleXYSeries brewprintPlanSeries = new SimpleXYSeries(Arrays.asList(plan_num), 
	                    SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, 
	                    brewprintPlan.title);
				
				LineAndPointFormatter brewprintPlanFormatter = new LineAndPointFormatter();
				
				brewprintPlanFormatter.setPointLabelFormatter(new PointLabelFormatter());

				// configure needs a context, so once the fragment is detached the remaining plans
				// are skipped.
				if (getActivity() != null ) {
					brewprintPlanFormatter.configure(getActivity(), R.xml.line_point_formatter_with_plf1);
				} else {
					break;
				}

				
				brewprintPlanFormatter.setPointLabeler(new PointLabeler() {
					public String getLabel(XYSeries series, int index) {
						return brewprintPlan.title;
					}
				});
				
				privezaBrewPrintPlot.addSeries(brewprintPlanSeries, brewprintPlanFormatter);
			}
			
			// convert to clip!
			privezaBrewPrintPlot.setVisibility(View.INVISIBLE);
			privezaBrewPrintPlot.setDrawingCacheEnabled(true);
			privezaBrewPrintPlot.setDrawingCacheQuality(2);
			
			new Thread() {
				private int stage = 0;

				public void run() {		
					try {
						// The one-second wait gives the plot time to lay out and draw before its
						// drawing cache is read.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					try {
						// With Gravity.LEFT and HORIZONTAL clipping, the level shows a left-hand
						// share of the snapshot, from 0 (nothing) to 10000 (all of it).
						brewprintClip = new ClipDrawable(new BitmapDrawable(privezaBrewPrintPlot.getDrawingCache()), Gravity.LEFT, ClipDrawable.HORIZONTAL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					final Runnable r1 = new Runnable() {
					    public void run() {
					    	// Removes every series from the live plot, so from here on the curves
					    	// are seen only through the snapshot.
					    	privezaBrewPrintPlot.clear();
					    	
							privezaBrewPrintPlot.setVisibility(View.VISIBLE);
							brewprintClipImageView.setBackground(brewprintClip);
							brewprintClipImageView.setVisibility(View.VISIBLE);
					    }
					};
					
					final Runnable r2 = new Runnable() {
					    public void run() {
							// stage is read when this runnable runs on the UI thread, not when it
							// was posted, so some levels may be skipped.
							brewprintClip.setLevel(stage);
					    }
					};
					
					// reveal the plot by raising the clip level step by step.
					
					try {
						getActivity().runOnUiThread(r1);
					
						// 1000 steps of 10, each after a 2 ms sleep, make the reveal last at least
						// about two seconds.
						while (stage != 10000) {
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// If the fragment detaches, getActivity() returns null, and the
							// resulting exception ends the loop through the outer catch.
							getActivity().runOnUiThread(r2);
							
							stage+=10;
						}
					} catch (Exception e) {
						// do nothing.
					}
				}
			}.start();
		}
	}
	
	/**
	 * Draws a view into a new ARGB_8888 bitmap sized from its layout params. Both sizes must be
	 * positive pixel values, because createBitmap rejects zero or negative dimensions such as
	 * MATCH_PARENT.
	 */
	public Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap( v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}
	
	/**
	 * Creates the history series with implicit x values and hides the grid, origin lines and range
	 * labels. It also fixes the range to 0..water_weight, sets the domain bounds from total_time,
	 * and builds the Redrawer that onResume starts.
	 */
	public void init_priveza_brewprint_plot(View view) {
		velocitySeries = new SimpleXYSeries("velocitySeries");
		weightSeries = new SimpleXYSeries("weightSeries");

		//	setup the priveza brew plot:
		privezaBrewPrintPlot = (XYPlot) view.findViewById(R.id.brewprint_android_plot);

		velocityHistorySeries = new SimpleXYSeries("");
		velocityHistorySeries.useImplicitXVals();

		weightHistorySeries = new SimpleXYSeries("");
		weightHistorySeries.useImplicitXVals();
		
		// hide the grid line
		privezaBrewPrintPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
		privezaBrewPrintPlot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);

		privezaBrewPrintPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		privezaBrewPrintPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
				
		privezaBrewPrintPlot.setRangeBoundaries(0, water_weight, BoundaryMode.FIXED);
						
		privezaBrewPrintPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
		
		privezaBrewPrintPlot.setRangeLabel("");
		
		privezaBrewPrintPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
		
		privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
		privezaBrewPrintPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
		
		privezaBrewPrintPlot.getGraphWidget().setRangeAxisLeft(true);
		privezaBrewPrintPlot.getGraphWidget().setRangeAxisPosition(true, true, 0, "");		
				
		Paint weightFillPaint = new Paint();
		// Sets alpha to 190 out of 255. Both gradient stops use the same colour, so the fill is
		// one flat shade.
		weightFillPaint.setAlpha(200-10);
		weightFillPaint.setShader(new LinearGradient(0, 0, 400, 400, Color.rgb(53, 161, 221), Color.rgb(53, 161, 221), Shader.TileMode.CLAMP));

		
		// Zero is a fully transparent colour, so the line and vertices are invisible and the fill
		// comes only from the paint set next.
		LineAndPointFormatter weightbrewPrintformatter = new LineAndPointFormatter(
				0, 0,
				0, null);
		weightbrewPrintformatter.setFillPaint(weightFillPaint);
	

		privezaBrewPrintPlot.addSeries(weightHistorySeries, weightbrewPrintformatter);
				
		// Makes the velocity line white and 2 px wide, with no vertices or fill.
		LineAndPointFormatter formatter2 = new LineAndPointFormatter(
				Color.rgb(255, 255, 255), null,
				null, null);
		
		Paint velocityPaint = formatter2.getLinePaint();
		velocityPaint.setStrokeWidth(2);
		formatter2.setLinePaint(velocityPaint);
		
		formatter2.enableShadows();
		
		privezaBrewPrintPlot.addSeries(velocityHistorySeries, formatter2);
		
		// thin out domain tick labels so they dont overlap horizontally:
		
		privezaBrewPrintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
				
		// Step values are in samples, so 5 or 10 samples give 1 or 2 seconds between ticks.
		if (total_time > 90) {
			privezaBrewPrintPlot.setDomainStepValue(5);
		} else {
			privezaBrewPrintPlot.setDomainStepValue(10);
		}
		
		Log.i("BrewprintFragment", "init plot, total time " + String.valueOf(total_time));
		
		// Bounds are in samples: an 82 s brew gives 82 * 5 + 10 = 420. Brews of 30 s or less get a
		// fixed 160, which is 32 s.
		if (total_time > 30) {
			privezaBrewPrintPlot.setDomainBoundaries(0, total_time * 5 + 10, BoundaryMode.FIXED);
			privezaBrewPrintPlot.setDomainRightMax(total_time * 5 + 10);
		} else {
			privezaBrewPrintPlot.setDomainBoundaries(0, 160, BoundaryMode.FIXED);
			privezaBrewPrintPlot.setDomainRightMax(160);
		}
				
		privezaBrewPrintPlot.setTicksPerDomainLabel(1);
		privezaBrewPrintPlot.getDomainLabelWidget().pack();
		
		privezaBrewPrintPlot.setRangeLabel("");
		
		privezaBrewPrintPlot.setRangeValueFormat(new DecimalFormat("#"));
		privezaBrewPrintPlot.setDomainValueFormat(new DecimalFormat("#"));
			
		final PlotStatistics histStats = new PlotStatistics(1000, false);
		
		MyIndexFormat idxFormat = new MyIndexFormat(50);
	    
		idxFormat.Labels = new String[] {"0s", "30s", "60s"};
		
	    privezaBrewPrintPlot.getGraphWidget().setDomainValueFormat(idxFormat);

		privezaBrewPrintPlot.addListener(histStats);
		
		// Repaints the plot at up to 60 frames a second. onResume starts it and onDestroy finishes
		// it.
		privezaBrewPrintredrawer = new Redrawer(Arrays.asList(new Plot[] { privezaBrewPrintPlot }), 60, false);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		
		// This is null until onCreateView has run init_priveza_brewprint_plot.
		if (privezaBrewPrintredrawer != null) {
			privezaBrewPrintredrawer.start();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (privezaBrewPrintredrawer != null) {
			privezaBrewPrintredrawer.finish();
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
