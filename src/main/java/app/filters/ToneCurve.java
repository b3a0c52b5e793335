package app.filters;

import android.content.res.Resources;
import android.graphics.PointF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

//@formatter:off
/**
 * ToneCurve filter for tweaking RGB and individual color channels
 * Calculates curve percentage values using cubic spline interpolation
 * Curve values are then packed into a 256 entry lookup table to be applied to each pixel
 *
 * --To change curve points, call setBasePoints(ArrayList<PointF>), etc
 * where ArrayList<PointF> is a list of points with float values between 0.0 and 1.0.
 * the ArrayList should have at least 2 points (start / end, or 0/0 and 1/1)
 */
//@formatter:on
public final class ToneCurve extends ToneCurveFilter {

	/**
	 * Created on the first buildLookupTable call and reused; it receives the 256-entry table.
	 */
	private Allocation outputAllocation;
	RenderScript renderScript;
	/**
	 * Packed 256-entry table, null until buildLookupTable first runs.
	 */
	public int[] lookupTable;

	ArrayList<Float> blueOffsets;
	ArrayList<Float> greenOffsets;
	ArrayList<Float> redOffsets;
	ArrayList<Float> baseOffsets;

	ArrayList<PointF> bluePoints;
	ArrayList<PointF> greenPoints;
	ArrayList<PointF> redPoints;
	ArrayList<PointF> basePoints = new ArrayList<>();
	private double[] splineCoeffs;
	private double tailCoeff;

	/** default constructor */
	public ToneCurve(RenderScript renderScript, Resources res) {
		// Configure base filter
		super(renderScript, res);
		this.renderScript = renderScript;
		
		// Set default points
		ArrayList<PointF> defaultPoints = new DefaultCurve();
		// A straight diagonal curve yields all-zero offsets, so by default every level maps to
		// itself.
		this.basePoints.addAll(defaultPoints);
		this.baseOffsets = computeOffsets(this.basePoints);
		this.redPoints = new ArrayList<>();
		// Channel lists hold the same PointF objects as basePoints, already scaled to 0-255 by
		// computeOffsets.
		this.redPoints.addAll(this.basePoints);
		this.redOffsets = new ArrayList<>();
    this.redOffsets.addAll(this.baseOffsets);
		this.greenPoints = new ArrayList<>();
		this.greenPoints.addAll(this.basePoints);
    this.greenOffsets = new ArrayList<>();
    this.greenOffsets.addAll(this.baseOffsets);
		this.bluePoints = new ArrayList<>();
		this.bluePoints.addAll(this.basePoints);
    this.blueOffsets = new ArrayList<>();
    this.blueOffsets.addAll(this.baseOffsets);
	}

	final class DefaultCurve extends ArrayList<PointF> {
		DefaultCurve() {
			add(new PointF(0.0F, 0.0F));
			add(new PointF(0.5F, 0.5F));
			add(new PointF(1.0F, 1.0F));
		}
	}

	// Publicly accessible methods to change curve points

	public final void setBasePoints(ArrayList<PointF> points) {
		// computeOffsets sorts this list and multiplies each point by 255 in place, so points must
		// arrive in 0.0 to 1.0.
		this.basePoints.clear();
		this.basePoints.addAll(points);
		this.baseOffsets = computeOffsets(this.basePoints);
	}

	public final void setRedPoints(ArrayList<PointF> points) {
		this.redPoints.clear();
		this.redPoints.addAll(points);
		this.redOffsets = computeOffsets(this.redPoints);
	}

	public final void setGreenPoints(ArrayList<PointF> points) {
		this.greenPoints.clear();
		this.greenPoints.addAll(points);
		this.greenOffsets = computeOffsets(this.greenPoints);
	}

	public final void setBluePoints(ArrayList<PointF> points) {
		this.bluePoints.clear();
		this.bluePoints.addAll(points);
		this.blueOffsets = computeOffsets(this.bluePoints);
	}

	/**
	 * Returns the signed offset y - x for each sampled x, or null for a null or empty list.
	 */
	private ArrayList<Float> computeOffsets(ArrayList<PointF> points) {
		if (points == null || points.size() <= 0) {
			return null;
		}
		
		// order list of points by x position
		Collections.sort(points, new PointXComparator());
		// convert to 0 to 255 from 0.0 to 1.0
		ArrayList<PointF> convertedPoints = new ArrayList<>();
		// Scales the caller's PointF objects in place rather than copies.
		for (PointF p : points) {
			p.x = p.x*255.0F;
			p.y = p.y*255.0F;
			convertedPoints.add(p);
		}
		// Needs at least two points with distinct x, since the spline divides by the x gaps.
		ArrayList<PointF> curve = interpolateSpline(convertedPoints);
		convertedPoints.clear();
		// interpolation is limited to where the original user points are, we need to extend to the edges
		PointF firstP = curve.get(0);
		// Example: a first point at x 10 prepends x 9 down to 0, all at y 0, ten entries.
		if (firstP.x > 0) {
			int endX = (int) firstP.x;
			for (int x = endX - 1; x >= 0; x--) {
				curve.add(0, new PointF(x, 0));
			}
		}
		PointF lastP = curve.get(curve.size() - 1);

		// Example: a last point at x 200 appends x 201 to 255, all at y 255.
		if (lastP.x < 255.0F) {
			int startX = 1 + (int) lastP.x;
			for (int x = startX; x <= 255; x++) {
				curve.add(new PointF(x, 255));
			}
		}
		// compute distance from each point to the 45deg line to use in offset calculation
		ArrayList<Float> offsets = new ArrayList<>();
		for (PointF p : curve) {
			// generate a point on the 45 deg angle
			PointF c = new PointF(p.x, p.x);
			// The distance from (x, x) to (x, y) is |y - x|. With the sign flip below it equals y
			// - x, so (100, 130) gives 30 and (100, 70) gives -30.
			float d = (float) Math.sqrt(Math.pow(c.x - p.x, 2) + Math.pow(c.y - p.y, 2));
			// we need to know if we are above or below the 45deg line
			if (c.y > p.y) {
				d = -d;
			}
			offsets.add(d);
		}
		curve.clear();
		return offsets;
	}

	/* interpolate spline instead of linear interpolate */
	private ArrayList<PointF> interpolateSpline(ArrayList<PointF> points) {
		int n;
		ArrayList<Double> doubleSolution = null;

		// Natural cubic spline. Rows 0 and n-1 force a zero second derivative at the ends, and
		// inner rows form the tridiagonal system for the second derivatives.
		if (points.size() > 0 && (n = points.size()) != 1) {
			// init arrays for the tridiagonal spline system
			double[][] mat = new double[n][3];
			double[] solu = new double[n];
			// first point
			mat[0][1] = 1.0;
			mat[0][0] = 0.0;
			mat[0][2] = 0.0;
			PointF p0, p1, p2;
			float curX;
			for (int i = 1; i < n - 1; i++) {
        p0 = points.get(i - 1);
        p1 = points.get(i);
				p2 = points.get(i + 1);
				curX = p1.x;
				
				// fill matrix row and rhs
				mat[i][0] = (curX - p0.x) / 6.0;
				mat[i][1] = (p2.x - p0.x) / 3.0;
				mat[i][2] = (p2.x - curX) / 6.0;
			  // The right-hand side is the change in slope across point i. Two points with equal x
			  // divide by zero here.
			  solu[i] = (double) (p2.y - p1.y) / (p2.x - p1.x) - (double) (p1.y - p0.y) / (p1.x - p0.x);
			}
			// end point
			mat[n - 1][1] = 1.0;
			mat[n - 1][0] = 0.0;
			mat[n - 1][2] = 0.0;
			solu[0] = solu[n - 1] = 0.0;
			// Gaussian elimination for band matrix
			for (int i = 1; i < n; i++) { // from the second row
				double rate = mat[i][0] / mat[i - 1][1];
				mat[i][1] -= rate * mat[i - 1][2];
				mat[i][0] = 0.0;
				solu[i] -= rate * solu[i - 1];
			}
			// Backward pass clears the super-diagonal, leaving only the diagonal.
			for (int i = n - 2; i >= 0; i--) { // from the second last row
				double rate = mat[i][2] / mat[i + 1][1];
				this.tailCoeff = rate;
						// splineCoeffs aliases row i of mat, so the next line updates the
						// mat[i][1] that the division step reads.
						this.splineCoeffs = mat[i];
				this.splineCoeffs[1] -= rate * mat[i + 1][0];
				mat[i][2] = 0.0;
				solu[i] -= rate * solu[i + 1];
			}
			double[] result = new double[n]; // second derivatives at the points
			for (int i = 0; i < n; i++) {
				result[i] = (solu[i]) / mat[i][1];
			}
			doubleSolution = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				doubleSolution.add(result[i]);
			}
		}

		int MCount = doubleSolution.size();
		double[] M = new double[MCount];
		for (int i = 0; i < MCount; i++) {
			M[i] = doubleSolution.get(i);
		}

		ArrayList<PointF> outputPoints = new ArrayList<>();

	PointF start;
      PointF end;
      // cubic spline interpolation p = ((1 - t) ^ 3 - (1 - t)) * M_i + (t ^ 3 - t) * M_i+1
			for (int i = 0; i < MCount - 1; i++) {
				start = points.get(i);
				end = points.get(i + 1);
      // Each segment samples integer x from start.x up to but not including end.x, so the final x
      // is never emitted here.
      for (int x = (int) start.x; x < (int) end.x; x++) {
				double t = (double) (x - start.x) / (end.x - start.x);
				double y = (t * (double) end.y) + ((1 - t) * (double) start.y) + (((double) (end.x - start.x) * (end.x - start.x) / 6.0)
								* ((((1 - t) * (1 - t) * (1 - t)) - (1 - t)) * (double) M[i]
							+ ((t * t * t) - t) * (double) M[i + 1]));

						// The spline can overshoot between points; clamp to the 0-255 channel
						// range.
						if(y > 255.0) {
							y = 255.0;
						} else if( y < 0.0) {
							y = 0.0;
        }
        outputPoints.add(new PointF((float) x, (float) y));
      }
		}

		// when the curve ends one short of 256 entries, add the last point
		if (outputPoints.size() == 255) {
			outputPoints.add(points.get(points.size() - 1));
		}
		return outputPoints;
	}

	/** build lookup table for the curves */
	public final void buildLookupTable() {
		if (this.lookupTable == null) {
			this.lookupTable = new int[256];

			outputAllocation = Allocation.createSized(renderScript, Element.I32(renderScript), 256);
		}

		// If any curve has fewer than 256 entries, the previous table and curve map stay as they
		// were.
		if (this.redOffsets.size() < 256 || this.greenOffsets.size() < 256 || this.blueOffsets.size() < 256 || this.baseOffsets.size() < 256) {
			return;
		}

		for (int x = 0; x < 256; x++) {
			int a = 255;

			float b = this.baseOffsets.get(x);
			// Each channel is x plus the base offset plus its own offset, clamped to 0-255: x 100,
			// base 30 and red -10 give 120.
			int b2 = (int) Math.min(Math.max(b + (this.blueOffsets.get(x) + (float) x), 0.0F), 255.0F);
			int g = (int) Math.min(Math.max(b + (this.greenOffsets.get(x) + (float) x), 0.0F), 255.0F);
			int r = (int) Math.min(Math.max(b + ((float) x + this.redOffsets.get(x)), 0.0F), 255.0F);

			// Alpha 255 in the top byte, then blue, then green, with red in the low byte.
			this.lookupTable[x] = (a << 24) | ((b2 & 0xFF) << 16) | ((g & 0xFF) << 8) | (r & 0xFF);
		}

		outputAllocation.copyFrom(lookupTable);

		this.setCurveMap(outputAllocation);
	}

	private short readShort(InputStream stream) throws IOException {
		// Big-endian: the first byte read is the high byte.
		return (short) ((stream.read() << 8) | stream.read());
	}

	/**
	 * Reads 16-bit values: an unused header, a curve count, then for each curve a point count
	 * followed by x,y pairs divided by 255. At least four curves are needed, used in order as
	 * base, red, green, blue.
	 */
	public final void loadCurves(InputStream in) {
		try {
			// leading value is not used
			readShort(in);
			final short count = readShort(in);

			final ArrayList<PointF[]> pts = new ArrayList<>(count);

			for (int i = 0; i < count; i++) {
				final short n = readShort(in);
				final PointF[] pt = new PointF[n];

				for (short j = 0; j < n; j++) {
					pt[j] = new PointF((float) readShort(in) * 0.003921569F, (float) readShort(in) * 0.003921569F);
				}
				pts.add(pt);
			}

			setBasePoints(new ArrayList<>(Arrays.asList(pts.get(0))));
			setRedPoints(new ArrayList<>(Arrays.asList(pts.get(1))));
			setGreenPoints(new ArrayList<>(Arrays.asList(pts.get(2))));
			setBluePoints(new ArrayList<>(Arrays.asList(pts.get(3))));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Orders points by ascending x only; points with equal x compare as equal.
	 */
	final class PointXComparator implements Comparator {

		@Override
		public final int compare(Object obj1, Object obj2) {
			PointF first = (PointF) obj1;
			PointF second = (PointF) obj2;
			return Float.compare(first.x, second.x);
		}
	}
}
