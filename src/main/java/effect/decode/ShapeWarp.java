/*
 * Turns a flat array of face landmark points (x,y pairs in pixels) into an 8-float quad of corner
 * positions, scaled so the screen center is 0 and half the screen width or height is 1, to place a
 * shape on a face each frame. computeQuad is the entry point. buildShapeState derives a center, an
 * angle and a smoothed size from per-shape landmark parameters, then dispatch picks a placement by
 * shape name, and if none matches, the state's own rectangle is used. Most placements end in
 * rotatedRect, which turns the corners about the rectangle's center with a reused Matrix before
 * scaling. Sizes and angles are smoothed against per-key histories kept in two maps across calls,
 * so results depend on earlier frames with the same key.
 */
package effect.decode;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

import app.util6.GeometryUtils;

// central warp manager for all shapes
// each effect has a builder that computes position, size and rotation from face marks
// all warps return vertex positions as float[8] in normalized shader coords
public class ShapeWarp {

	/**
	 * Holds one placement in pixels that stateToQuad turns into a quad; the warp methods that
	 * receive a state change its position or angle in place before building the quad.
	 */
	public static class ShapeState {
		public PointF position;   // where on screen to place the shape
		public float angle;       // rotation in radians
		public float length;      // smoothed landmark distance
		public float ratio;       // size ratio of the shape
		public float baseSize;    // width in pixels
		public float scaledSize;  // height: baseSize divided by the frame aspect
		public float unit;        // screen width
		public float levels;      // screen height
	}

	/**
	 * Builds the default placement. The center is the mean of the shape's listed landmarks, and
	 * the size is the distance between two listed landmarks, smoothed over frames. The angle is
	 * the direction between two other listed landmarks and is not smoothed here. The smoothing key
	 * is shapeType joined with frause, so each shape and frause pair keeps its own history.
	 */
	public ShapeState buildShapeState(String shapeType, int frause, float[] pMark,
			int unit, int levels, int mframe, int totalframes) {

		// With no parameters, angle, baseSize and scaledSize stay 0, so stateToQuad puts all four
		// corners at (-1, -1), where the pixel origin maps; warp methods may still move that
		// position.
		if (!landmarks.hasParams(shapeType)) {
			// no landmark parameters: a shape of size 0 at the origin, so its quad covers nothing
			ShapeState empty = new ShapeState();
			empty.position = new PointF();
			empty.unit = unit;
			empty.levels = levels;
			return empty;
		}

		PointF position  = landmarkCentroid(pMark, shapeType);
		PointF pWarpLeft  = pointAt(pMark, landmarks.getSourceX(shapeType));
		PointF pWarpRight = pointAt(pMark, landmarks.getSourceY(shapeType));
		float angle    = angleBetweenIndices(pMark, landmarks.getOffsetX(shapeType), landmarks.getOffsetY(shapeType));

		// Example: source points (100,200) and (400,600) give a raw length of 500 before
		// smoothing.
		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance(shapeType + frause, length, unit);
		float ratio  = landmarks.getScale(shapeType);
		// unit cancels, so baseSize equals length * ratio; a smoothed length of 200 with ratio 1.5
		// gives 300 px.
		float baseSize    = unit * length * ratio / unit;
		// The cast makes the frame ratio a float: mframe 3 and totalframes 4 give 0.75, so a
		// baseSize of 300 gives a scaledSize of 400.
		float scaledSize  = baseSize / (mframe / (float) totalframes);

		ShapeState state = new ShapeState();
		state.position  = position;
		state.angle     = angle;
		state.length    = length;
		state.ratio     = ratio;
		state.baseSize  = baseSize;
		state.scaledSize = scaledSize;
		state.unit      = unit;
		state.levels    = levels;
		return state;
	}

	/**
	 * Default quad: width baseSize, height scaledSize, centred on position and turned by angle.
	 */
	private float[] stateToQuad(ShapeState st) {
		return rotatedRect(st.position, st.baseSize, st.scaledSize,
				st.unit, st.levels, st.angle);
	}

	// generic 4-corner warp where all shapes pass through
	// corners are rotated by angle, then scaled from pixels to shader coords
	private float[] rotatedRect(PointF pCenter, float width, float height, float Q, float levels, float angle) {
		// Takes center, width and height in pixels, with Q and levels as the screen width and
		// height; y grows downward, so vCorner[1] is the upper edge.
		float[] vCorner = new float[4];
		vCorner[0] = pCenter.x - width / 2;   // left
		vCorner[1] = pCenter.y - height / 2;   // top
		vCorner[2] = pCenter.x + width / 2;   // right
		vCorner[3] = pCenter.y + height / 2;   // bottom

		// Subtracting half the screen moves the origin to the screen center, so both the rotation
		// and the later division work about that origin; with Q 1080, center x 540 and width 216,
		// this gives xBegin -108 and xEnd 108.
		float xBegin = vCorner[0] - Q / 2;
		float xEnd = vCorner[2] - Q / 2;
		float yBegin = vCorner[1] - levels / 2;
		float yEnd = vCorner[3] - levels / 2;

		// 4 corners: (xBegin, yBegin), (xEnd, yBegin), (xEnd, yEnd), (xBegin, yEnd)
		float[] vMatrix = new float[8];
		vMatrix[0] = xBegin;
		vMatrix[1] = yBegin;
		vMatrix[2] = xEnd;
		vMatrix[3] = yBegin;
		vMatrix[4] = xEnd;
		vMatrix[5] = yEnd;
		vMatrix[6] = xBegin;
		vMatrix[7] = yEnd;

		// rotate around center point
		PointF cRotate = new PointF((xBegin + xEnd) / 2, (yEnd + yBegin) / 2);
		vMatrix = rotatePoints(angle, vMatrix, cRotate);

		// normalize pixels -> shader coords
		for (int i = 0; i < 8;) {
			if (i % 2 == 0) {
				vMatrix[i] = vMatrix[i] / (Q / 2);
			} else {
				vMatrix[i] = vMatrix[i] / (levels / 2);
			}
			i++;
		}
		return vMatrix;
	}

	/**
	 * Overrides the default center using landmarks 5, 82, 73 and 14, and adds -10 degrees to
	 * state.angle, which also turns the quad. k is the distance from 73 to 14. x then moves by
	 * 0.14 * length * sin(angle) and y by -0.475 * k * cos(angle), so with the adjusted angle at 0
	 * the center only rises by 0.475 * k.
	 */
	public float[] warp102_1(float[] pMark, ShapeState state) {

		PointF pStart = pointAt(pMark, 5);
		PointF pMid = pointAt(pMark, 82);
		PointF p2 = pointAt(pMark, 73);
		PointF pEnd = pointAt(pMark, 14);
		float k = (float) Math.sqrt(Math.pow(pEnd.x - p2.x, 2) + Math.pow(pEnd.y - p2.y, 2));
		PointF startPos = new PointF((pMid.x + pStart.x) / 2, p2.y);
		state.angle += Math.toRadians(-10);
		startPos.x -= state.length * 0.14f * Math.sin(-state.angle);
		startPos.y -= k / 2 * 0.95f * Math.cos(-state.angle);
		state.position = startPos;
		float [] vMatrix = stateToQuad(state);

		return vMatrix;
	}

	/**
	 * Mirror of warp102_1: x is the midpoint of 27 and 83, y comes from landmark 76, and 10
	 * degrees is added instead of subtracted.
	 */
	public float[] warp102_2(float[] pMark, ShapeState state) {

		PointF pStart = pointAt(pMark, 27);
		PointF pMid = pointAt(pMark, 83);
		PointF p2 = pointAt(pMark, 73);
		PointF p3 = pointAt(pMark, 76);
		PointF pEnd = pointAt(pMark, 14);
		float k = (float) Math.sqrt(Math.pow(pEnd.x - p2.x, 2) + Math.pow(pEnd.y - p2.y, 2));
		PointF startPos = new PointF((pMid.x + pStart.x) / 2, p3.y);
		state.angle += Math.toRadians(10);
		startPos.x -= state.length * 0.14f * Math.sin(-state.angle);
		startPos.y -= k / 2 * 0.95f * Math.cos(-state.angle);
		state.position = startPos;
		float [] vMatrix = stateToQuad(state);

		return vMatrix;
	}

	/**
	 * Pattern shared by the frame-based placements below: size is the landmark 104–105 distance
	 * and angle is the direction from landmark 0 to 32. Both are smoothed under the key "" +
	 * frause, so the methods using that key with the same frause read and write one shared entry
	 * per map. Here the width is 0.5 * length and the height is that width divided by
	 * mframe/totalframes.
	 */
	public float[] placeBall141(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  (""    + frause, angle);

		// width = 0.5 * facelen
		float dw = length * 0.5f;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);

		PointF cwarp = pointAt(pMark, 41);
		// Example: length 200 gives a 100 px wide ball centred 60 px right of landmark 41 and 100
		// px below it.
		PointF pCenter = new PointF(cwarp.x + length * 0.3f, cwarp.y + dw);
		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * Same sizing as placeBall141, but at 2.0 * length; the center takes x from landmarks 45 and
	 * 50 and y from landmarks 45 and 46.
	 */
	public float[] placeStar141(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);

		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 2.0 * facelen
		float dw = length * 2.0f;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);

		PointF cwarp1 = pointAt(pMark, 45);
		PointF cwarp2 = pointAt(pMark, 46);
		PointF cwarp3 = pointAt(pMark, 50);
		PointF pCenter = new PointF((cwarp1.x + cwarp3.x) * 0.5f, (cwarp1.y + cwarp2.y) * 0.5f);
		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * 1.75 * length, centred right of landmark 32 by 0.2 * length and up by 0.1 * length, since
	 * screen y grows downward.
	 */
	public float[] placeBar146(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 1.75 * facelen
		float dw = length * 1.75f;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);

		PointF cwarp  = pointAt(pMark, 32);
		PointF cwarp4 = pointAt(pMark, 42);
		PointF pCenter = new PointF(cwarp.x + length * 0.2f, cwarp.y -length * 0.1f);
		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * Left counterpart of placeBar146: same size, centred left of landmark 0 by 0.2 * length.
	 */
	public float[] placeBarLeft146(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 1.75 * facelen
		float dw = length * 1.75f;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);

		PointF cwarp  = pointAt(pMark, 0);
		PointF cwarp4 = pointAt(pMark, 33);
		PointF pCenter = new PointF(cwarp.x - length * 0.2f, cwarp.y -length * 0.1f);
		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * 2.75 * length, centred on the 37–38 midpoint moved right by 0.26 * length and down by 1.5 *
	 * length.
	 */
	public float[] placeBarLow146(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 2.75 * facelen
		float dw = length * 2.75f;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);

		PointF cwarp1 = pointAt(pMark, 37);
		PointF cwarp7 = pointAt(pMark, 38);
		PointF pCenter = new PointF((cwarp1.x + cwarp7.x) * 0.5f + length * 0.26f, (cwarp1.y + cwarp7.y) * 0.5f + length * 1.5f);
		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	private float[] buildRibbon151(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 2.5 * facelen
		float dw = length * Q * 2.5f / Q;
		float alength = dw / (mframe / (float) totalframes);

		PointF cwarp = pointAt(pMark, 43);
		PointF pCenter = new PointF(cwarp.x, cwarp.y);
		// move along the face axis by the height and sideways by a bit of the width
		double shift = 1.3f * alength;
		double offset = 0.04f * dw;
		double rot = -angle;
		pCenter.x = (float) (pCenter.x + (Math.sin(rot) * shift + Math.cos(rot) * offset));
		pCenter.y = (float) (pCenter.y + (shift * Math.cos(rot) - offset * Math.sin(rot)));

		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * Width is 0.6 * length. The center starts at landmark 62 and moves one full height along the
	 * local up axis, so at angle 0 its y drops by alength.
	 */
	public float[] pushBack151(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 0.6 * facelen
		float dw = length * Q * 0.6f / Q;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);
		PointF cwarp4 = pointAt(pMark, 62);
		PointF pCenter = new PointF(cwarp4.x , cwarp4.y);
		pCenter.x -= 1.0f * alength * Math.sin(-angle);
		pCenter.y -= 1.0f * alength * Math.cos(-angle);

		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * Keeps the default size, angle and centroid x, and replaces only the center y with landmark
	 * 38's y.
	 */
	public float[] warp152_1(float[] pMark, ShapeState state) {

		PointF pCenter = pointAt(pMark, 38);
		state.position.y = pCenter.y;
		float [] vMatrix = stateToQuad(state);

		return vMatrix;
	}

	/**
	 * Width is 3.875 * length. The center starts at landmark 43 and moves 0.14 heights along the
	 * local down axis.
	 */
	public float[] stretchWide152(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 104);
		PointF pWarpRight = pointAt(pMark, 105);
		float angle    = angleBetweenIndices(pMark, 32, 0);

		float length = (float) Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		length       = smoothDistance("" + frause, length, Q);
		angle        = smoothAngle  ("" + frause, angle);

		// width = 3.875 * facelen
		float dw = length * Q * 3.875f / Q;
		float dh = dw;
		float alength = dh / (mframe / (float) totalframes);
		PointF cwarp4 = pointAt(pMark, 43);
		PointF pCenter = new PointF(cwarp4.x , cwarp4.y);
		pCenter.x += 0.14f * alength * Math.sin(-angle);
		pCenter.y += 0.14f * alength * Math.cos(-angle);

		return rotatedRect(pCenter, dw, alength, Q, levels, angle);
	}

	/**
	 * Builds an axis-aligned quad with no rotation; unlike rotatedRect it negates y, so the screen
	 * top maps to +1.
	 */
	public float[] normalizedRect(PointF pCenter, float width, float height, float Q, float levels) {
		float[] vertices = new float[4];
		vertices[0] = pCenter.x - width / 2;   // left
		vertices[1] = pCenter.y - height / 2;   // top
		vertices[2] = pCenter.x + width / 2;   // right
		vertices[3] = pCenter.y + height / 2;   // bottom

		// Example: Q 1000, levels 2000, center (500,500), 200 x 400 gives x from -0.2 to 0.2; top
		// pixel 300 maps to 0.7 and bottom pixel 700 to 0.3.
		vertices[0] = (vertices[0] - (Q/2))/(Q/2);
		vertices[2] = (vertices[2] - (Q/2))/(Q/2);
		vertices[1] =  -(vertices[1] - (levels/2))/(levels/2);
		vertices[3] = -(vertices[3] - (levels/2))/(levels/2);

		// 4 corners in order: bottom-left, bottom-right, top-right, top-left
		float[] vMatrix = new float[8];
		vMatrix[0] = vertices[0];
		vMatrix[1] = vertices[3];
		vMatrix[2] = vertices[2];
		vMatrix[3] = vertices[3];
		vMatrix[4] = vertices[2];
		vMatrix[5] = vertices[1];
		vMatrix[6] = vertices[0];
		vMatrix[7] = vertices[1];

		return vMatrix;
	}

	// passthrough warp: full-screen quad (-1..1)
	public float[] unitSquare(float unitW, float unitH, float offsetX, float offsetY) {
		// A new array is built each call, so callers may edit the result.
		float[] pMatrix = new float[8];
		// bottom-left, bottom-right, top-right, top-left
		pMatrix[0] = -1f; pMatrix[1] = -1f;
		pMatrix[2] =  1f; pMatrix[3] = -1f;
		pMatrix[4] =  1f; pMatrix[5] =  1f;
		pMatrix[6] = -1f; pMatrix[7] =  1f;
		return pMatrix;
	}

	// swaps the y values of a quad's upper and lower edges
	public float[] flipVertical(float[] quad) {
		// Reads only quad[0], quad[2], quad[1] and quad[5], which suits axis-aligned quads in the
		// bottom-left-first order of normalizedRect and unitSquare; the output is always
		// axis-aligned. For example, unitSquare's y values -1,-1,1,1 become 1,1,-1,-1.
		float left = quad[0];
		float right = quad[2];
		float lowerY = quad[5];
		float upperY = quad[1];
		return new float[] { left, lowerY, right, lowerY, right, upperY, left, upperY };
	}
	
	public float[] warpDownLeft_1(ShapeState state){
		// Moves straight up the screen by 3 * length regardless of angle; the quad is still
		// rotated afterwards.
		state.position.y -= state.length * 3.0f;
		return stateToQuad(state);
	}
	
	public float[] warpDownLeft_3(ShapeState state){
		// (sin(-a), cos(-a)) is the rect's local down axis; a half-height move puts the top edge
		// on the centroid at angle 0.
		state.position.x += (state.scaledSize /2) * Math.sin(-state.angle);
		state.position.y += (state.scaledSize /2) * Math.cos(-state.angle);

		return stateToQuad(state);
	}
	
	public float[] warpChristmas_2(ShapeState state){
		// 0.75 of the height along the local down axis, so at angle 0 the top edge sits a quarter
		// height below the centroid.
		state.position.x += (state.scaledSize *0.75f) * Math.sin(-state.angle);
		state.position.y += (state.scaledSize *0.75f) * Math.cos(-state.angle);
		
		return stateToQuad(state);
	}
	
	public float[] warp54_1(ShapeState state) {

		// Straight up by 1.2 * length, ignoring angle.
		state.position.y -= state.length * 1.20f;
		return stateToQuad(state);
	}

	public float[] warp54_3(ShapeState state) {
		// Same half-height shift as warpDownLeft_3.
		state.position.x += (state.scaledSize /2) * Math.sin(-state.angle);
		state.position.y += (state.scaledSize /2) * Math.cos(-state.angle);
		
		float[] vMatrix = stateToQuad(state);

		return vMatrix;
	}
	
	/**
	 * Keyed by the strings passed to smoothAngle; entries are never removed, so each new key stays
	 * for the life of this object.
	 */
	private Map angleHistory = new HashMap();  // smooth out wobble in landmark angles between frames
	/**
	 * Written by smoothDistance; buildShapeState keys it by shapeType + frause and the frame-based
	 * placements by "" + frause.
	 */
	private final Map scaleHistory = new HashMap();  // same for scale, blended less than angle (0.2 vs 0.5)
	/**
	 * Shared by every rotatePoints call.
	 */
	private final Matrix matrix = new Matrix();  // reused for point rotations
	/**
	 * Supplies, per shape name, the landmark indices and scale that buildShapeState reads.
	 */
	private final EffectParams landmarks = new EffectParams();  // per-shape landmark lookups
	
	// smooth angle changes between frames; a jump over about 1.33 deg is taken as is, smaller ones are blended 50%
	private float smoothAngle(String angleName, float angle) {
		// The first call for a key stores and returns the raw angle. Later calls compare with the
		// stored value, which is itself smoothed. Example: stored 0.100 and new 0.110 differ by
		// 0.010, below the threshold, so 0.105 is returned and stored; a new 0.200 would be
		// returned and stored unchanged.
		Float lastAngle = (Float) (angleHistory.containsKey(angleName) ? angleHistory.get(angleName) : null);
		if (lastAngle == null) {
			angleHistory.put(angleName, angle);
			return angle;
		}

		if (Math.abs(angle - lastAngle) > 0.023271056693257727) {
			angleHistory.put(angleName, angle);
			return angle;
		}

		angle = lastAngle + (angle - lastAngle) * 0.5f;
		angleHistory.put(angleName, angle);
		return angle;
	}

	// screen angle from point index2 to point index1
	private float angleBetweenIndices(float[] pMark, int index1, int index2)
	{
		// Equal indices give 0 without reading pMark.
		if (index1 == index2)
		{
			return 0.0f;
		}
		PointF p1 = pointAt(pMark, index1);
		PointF p2 = pointAt(pMark, index2);
		// atan2 is taken in screen pixels, where y grows downward; rotatePoints turns by the same
		// sign, so the quad's x axis lines up with the line from index2 to index1.
		return (float) Math.atan2(p1.y - p2.y, p1.x - p2.x);
	}

	// angle from pEnd to pStart
	private float angleBetween(PointF pStart, PointF pEnd) {
		return (float) Math.atan2(pStart.y - pEnd.y, pStart.x - pEnd.x);
	}

	// centroid of the landmarks listed for shapeName
	private PointF landmarkCentroid(float[] pMark, String shapeName) {
		// An empty list falls back to landmark 0; an index outside pMark contributes (0,0) yet
		// still counts toward the mean.
		Integer[] indices = landmarks.getFrames(shapeName);
		if (indices.length == 0) {
			return pointAt(pMark, 0);
		}
		PointF sum = new PointF();
		float w = 1.0f / indices.length;
		for (Integer idx : indices) {
			PointF p = pointAt(pMark, idx);
			sum.x += p.x * w;
			sum.y += p.y * w;
		}
		return sum;
	}

	// average of the given landmark points, skipping indices past the end of pMark
	private PointF averagePoint(float[] pMark, Integer... indices) {
		// A repeated index counts once per listing, so buildHalloween025's (81, 28, 28, 28) gives
		// landmark 28 three quarters of the weight.
		float sx = 0, sy = 0, count = 0;
		for (Integer index : indices) {
			int i = index * 2;
			if (i + 1 <= pMark.length) {
				sx += pMark[i];
				sy += pMark[i + 1];
				count++;
			}
		}
		return new PointF(sx / count, sy / count);
	}

	// smooth scale changes; take jumps over 5% of screen width or 10% of the last value as is, blend 20% otherwise
	private float smoothDistance(String lenName, float len, int Q) {
		// -1 marks a missing key, since distances are never negative; on the first call lastLen
		// equals len, so the blend below returns len and stores it.
		float lastLen = scaleHistory.containsKey(lenName) ? (Float) scaleHistory.get(lenName) : -1f;
		if (lastLen < 0) {
			lastLen = len;
		} else {
			float d = len - lastLen;
			// Either test alone takes the new value. With Q 1080 (limit 54) and a stored 200
			// (limit 20), a new 215 differs by 15 and gives 200 + 3 = 203, while a new 230 is
			// taken as is.
			if (Math.abs(d) > Q * 0.05f || Math.abs(d) > lastLen * 0.10f) {
				scaleHistory.put(lenName, len);
				return len;
			}
		}
		len = lastLen + (len - lastLen) * 0.2f;
		scaleHistory.put(lenName, len);
		return len;
	}
	
	private float[] rotatePoints(float a, float[] vMatrix, PointF pCenter) {
		// postRotate concatenates onto what the shared matrix already holds, so reset first drops
		// the previous call's rotation.
		matrix.reset();
		matrix.postRotate((float) Math.toDegrees(a), pCenter.x, pCenter.y);
		// mapPoints rewrites the array in place, so the returned array is the one passed in.
		matrix.mapPoints(vMatrix);
		return vMatrix;
	}

	/**
	 * Landmark i is the pair pMark[2i], pMark[2i+1]; null data, a negative index or a pair beyond
	 * the array yields (0,0) instead of an exception.
	 */
	private PointF pointAt(float[] pMark, int index) {
		if (pMark != null && index >= 0) {
			int x = index * 2;
			int y = x + 1;
			if (y < pMark.length) return new PointF(pMark[x], pMark[y]);
		}
		return new PointF();
	}
	
	// fits a target of targetW x targetH into the screen keeping its aspect ratio
	public float[] aspectFitQuad(float Q, float levels, float targetW, float targetH) {
		// When the target is relatively wider than the screen, heights are matched; otherwise
		// widths are matched, and the other dimension may then reach past ±1. Example: Q 1080,
		// levels 1920 and a 1920 x 1080 target give 1.78 > 0.5625, scale 1920/1080, right ≈ 3.16
		// and top 1.0.
		float scale = targetW / targetH > (Q * 1.00f) / levels
				? levels / targetH
				: Q      / targetW;

		float right =  targetW * scale / 2 / (Q / 2);
		float left  = -targetW * scale / 2 / (Q / 2);
		float top   =  targetH * scale / 2 / (levels / 2);
		float bot   = -targetH * scale / 2 / (levels / 2);
		// Centred on the origin with y up, bottom-left corner first.
		return new float[] { left, bot, right, bot, right, top, left, top };
	}

	/**
	 * Width is twice the smoothed landmark 0–32 distance, and the doubling happens after
	 * smoothing, so the stored history stays unscaled. The 37–38 midpoint moves half a height
	 * along the local down axis, so at angle 0 the top edge sits on that midpoint.
	 */
	public float[] buildHalloween01(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 0);
		PointF pWarpRight = pointAt(pMark, 32);
		float angle    = angleBetween(pWarpRight, pWarpLeft);

		angle        = smoothAngle  ("" + frause, angle);
		float length = GeometryUtils.distance(pWarpLeft, pWarpRight);
		length       = smoothDistance("" + frause, length, Q) * 2;
		float alength = length / (mframe / (float) totalframes);

		PointF pTri = averagePoint(pMark, 37, 38);
		pTri.y = (float) (pTri.y + alength * 0.5f * Math.cos(angle));
		pTri.x = (float) (pTri.x - alength * 0.5f * Math.sin(angle));

		return rotatedRect(pTri, length, alength, Q, levels, angle);
	}

	/**
	 * Same angle as buildHalloween01, but the width comes from landmarks 34–41 and the shift is
	 * 0.7 heights, so at angle 0 the top edge sits 0.2 heights below the 37–38 midpoint; its
	 * distance history key matches buildHalloween01's.
	 */
	public float[] buildHalloween02(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		PointF pWarpLeft  = pointAt(pMark, 0);
		PointF pWarpRight = pointAt(pMark, 32);
		PointF pWarpLeft2 = pointAt(pMark, 34);
		PointF pWarpRight2 = pointAt(pMark, 41);

		float angle    = angleBetween(pWarpRight, pWarpLeft);

		angle        = smoothAngle  ("" + frause, angle);
		float length = GeometryUtils.distance(pWarpLeft2, pWarpRight2);
		length       = smoothDistance("" + frause, length, Q) * 1;
		float alength = length / (mframe / (float) totalframes);

		PointF pTriIn = averagePoint(pMark, 37, 38);
		pTriIn.y = (float) (pTriIn.y + alength * 0.7f * Math.cos(angle));
		pTriIn.x = (float) (pTriIn.x - alength * 0.7f * Math.sin(angle));

		return rotatedRect(pTriIn, length, alength, Q, levels, angle);
	}

	/**
	 * Width is 1.5 times the 0–32 distance, and a 1.5-height shift leaves the top edge one height
	 * below the midpoint at angle 0.
	 */
	public float[] buildHalloween02Alt(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		PointF pWarpLeft  = pointAt(pMark, 0);
		PointF pWarpRight = pointAt(pMark, 32);

		float angle    = angleBetween(pWarpRight, pWarpLeft);

		angle        = smoothAngle  ("" + frause, angle);
		float length = GeometryUtils.distance(pWarpLeft, pWarpRight);
		length       = smoothDistance("" + frause, length, Q) * 1.5f;
		float alength = length / (mframe / (float) totalframes);

		PointF pTriIn = averagePoint(pMark, 37, 38);
		pTriIn.y = (float) (pTriIn.y + alength * 1.5f * Math.cos(angle));
		pTriIn.x = (float) (pTriIn.x - alength * 1.5f * Math.sin(angle));

		return rotatedRect(pTriIn, length, alength, Q, levels, angle);
	}

	/**
	 * Unlike the others, the height equals the smoothed 24–29 distance and the width is that times
	 * mframe/totalframes; for example, length 100 with a 3/4 ratio gives a 75 wide, 100 tall quad.
	 * The angle runs from 81 to 28, and the center y comes from landmark 26.
	 */
	public float[] buildHalloween025(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		PointF p81 = pointAt(pMark, 81);
		PointF p28 = pointAt(pMark, 28);
		PointF p24 = pointAt(pMark, 24);
		PointF p29 = pointAt(pMark, 29);

		float angle = angleBetween(p28, p81);

		angle = smoothAngle("" + frause, angle);
		float length = GeometryUtils.distance(p24, p29);
		length = smoothDistance("" + frause, length, Q) * 1;
		float alength = length;

		PointF pTri = averagePoint(pMark, 81, 28, 28, 28);
		pTri.y = pointAt(pMark, 26).y;
		float flength = length * mframe / totalframes;

		return rotatedRect(pTri, flength, alength, Q, levels, angle);
	}
	
	/**
	 * Width is the smoothed 0–32 distance and height is width divided by the frame ratio; the
	 * 0-to-32 angle is not smoothed here.
	 */
	public float[] buildHeart24(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {

		PointF pWarpLeft  = pointAt(pMark, 0);
		PointF pWarpRight = pointAt(pMark, 32);
		PointF pMid  = pointAt(pMark, 34);
		PointF pWarpLeft2  = pointAt(pMark, 104);

		float w      = smoothDistance("" + frause, GeometryUtils.distance(pWarpLeft, pWarpRight), Q);
		float angl   = angleBetweenIndices(pMark, 32, 0);

		float width  = w * 1.0f;
		float height = width / (mframe / (float) totalframes);

		// the rotated rect is moved so that its second corner lands on (cx, cy)
		float cx = pMid.x + width * 0.2f;
		float cy = pWarpLeft2.y;
		// Because the rect is translated afterwards, pHead only sets a starting spot; the final
		// corners depend only on cx, cy, the size and the angle.
		PointF pHead = new PointF(cx - width * 0.5f, cy + height * 0.5f);

		float x1 = pHead.x - width / 2, x2 = pHead.x + width / 2;
		float y1 = pHead.y - height / 2, y2 = pHead.y + height / 2;

		float[] vMatrix = { x1, y1, x2, y1, x2, y2, x1, y2 };
		rotatePoints(angl, vMatrix, new PointF((x1 + x2) / 2, (y2 + y1) / 2));

		// vMatrix[2], vMatrix[3] is the corner that began as (x2, y1), the right end of the upper
		// edge before rotation.
		float dx = cx - vMatrix[2];
		float dy = cy - vMatrix[3];

		for (int i = 0; i < vMatrix.length; i++) {
			if (i % 2 == 0)
				vMatrix[i] += dx;
			else vMatrix[i] += dy;
		}

		// normalizePoints divides without centring, mapping 0..Q to 0..2; subtracting 1 shifts
		// this to -1..1, so x 0 maps to -1 and x Q to 1. y is not negated.
		vMatrix = normalizePoints(vMatrix, Q, levels);
		for (int i = 0; i < 8;) {
			vMatrix[i] = vMatrix[i] - 1;
			i++;
		}
		return vMatrix;
	}

	// Normalize pixels to shader coords (x / (width/2), y / (height/2))
	private float[] normalizePoints(float[] vMatrix, int Q, int levels) {
		for (int i = 0; i < vMatrix.length; i++) {
			vMatrix[i] = i % 2 == 0 ? vMatrix[i] / (Q / 2.0f) : vMatrix[i] / (levels / 2.0f);
		}
		return vMatrix;
	}

	public float[] warpJoker1(ShapeState state) {
		// Offsets the center by the local vector (0.06 widths right, 0.12 heights up) rotated by
		// the angle, so at angle 0 x grows by 0.06 * baseSize and y falls by 0.12 * scaledSize.
		state.position.x += state.baseSize * 0.06f * Math.cos(-state.angle) - (state.scaledSize*0.12f) * Math.sin(-state.angle);
		state.position.y += (-state.baseSize*0.06f) * Math.sin(-state.angle) - (state.scaledSize*0.12f) * Math.cos(-state.angle);

		return stateToQuad(state);
	}

	public float[] warpJoker5(ShapeState state) {
		// Moves 0.55 heights along the local up axis; at angle 0, y drops by 0.55 * scaledSize.
		state.position.x -= (state.scaledSize*0.55f) * Math.sin(-state.angle);
		state.position.y -= (state.scaledSize*0.55f) * Math.cos(-state.angle);

		return stateToQuad(state);
	}

	/**
	 * sized from landmarks 84-90 and 87-93, centered between the midpoints
	 * of 98-102 and 84-90 depending on the head angle
	 */
	public float[] jokerTrail(int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		PointF pWarpLeft  = pointAt(pMark, 84);
		PointF pWarpRight = pointAt(pMark, 90);
		PointF pWarpLeft1  = pointAt(pMark, 87);
		PointF pWarpRight1 = pointAt(pMark, 93);
		float angle    = angleBetweenIndices(pMark, 90, 84);

		float length = (float)   Math.sqrt(Math.pow(pWarpLeft.x - pWarpRight.x, 2) + Math.pow(pWarpLeft.y - pWarpRight.y, 2));
		float lengtx  = (float)  Math.sqrt(Math.pow(pWarpLeft1.x - pWarpRight1.x, 2) + Math.pow(pWarpLeft1.y - pWarpRight1.y, 2));
		length       = smoothDistance ("" + frause, length, Q);
		angle        = smoothAngle    ("" + frause, angle);

		// k compares the smoothed 84–90 span with the raw 87–93 span. Below 2.173913, width is
		// 289/130 of the 87–93 span (levels cancels) and alength is width * mframe/totalframes.
		// Otherwise alength is 660/270 of the smoothed span and width is alength divided by the
		// ratio. Example: spans 300 and 100 give k 3, alength ≈ 733, and with ratio 0.75 width ≈
		// 978.
		float k = length / lengtx;
		float width, alength;
		if (k < 2.173913f) {
			width  = lengtx * levels * 289.0f / 130.0f / levels;
			alength = (mframe / (float) totalframes) * width;
		} else {
			alength = length * Q * 660.0f / 270.0f / Q;
			width   = alength / (mframe / (float) totalframes);
		}
		PointF pWarpLeft1h = pointAt(pMark, 98);
		PointF pWarpRight1h = pointAt(pMark, 102);
		PointF pWarpLeft2  = pointAt(pMark, 84);
		PointF pWarpRight2 = pointAt(pMark, 90);

		PointF pCenter1 = new PointF((pWarpLeft1h.x + pWarpRight1h.x) * 0.5f, (pWarpLeft1h.y + pWarpRight1h.y) * 0.5f);
		PointF pCenter2 = new PointF((pWarpLeft2.x + pWarpRight2.x ) * 0.5f, (pWarpLeft2.y + pWarpRight2.y) * 0.5f);
		// prop runs from 0 to just under 1 and repeats every 90 degrees. x gives weight prop to
		// the 98–102 midpoint, while y gives it 1 - prop. So at angle 0, x comes from the 84–90
		// midpoint and y from the 98–102 midpoint; at 45 degrees both are even blends.
		float prop = (float) ((Math.abs(Math.toDegrees(angle)) % 90) / 90);
		PointF pCenter = new PointF(pCenter1.x * prop + pCenter2.x * (1 - prop), pCenter1.y * (1 - prop) + pCenter2.y * prop);

		// Moves 0.095 of width along the local down axis.
		pCenter.x += width * 0.095f * Math.sin(-angle);
		pCenter.y += width * 0.095f * Math.cos(-angle);
		// alength is passed as the rect width and width as its height.
		return rotatedRect(pCenter, alength, width, Q, levels, angle);
	}

	/**
	 * dispatch to warp-* method based on shape name
	 */
	public float[] dispatch(String shapeType, ShapeState state,
	                         int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		// Unknown names return null, which computeQuad treats as "use the default quad". Cases
		// that take state change it in place; the others compute their own size and angle from
		// pMark and do not receive state.
		switch (shapeType) {

			case "halloween_01_1":
				return buildHalloween01(frause, pMark, Q, levels, mframe, totalframes);
			case "halloween_02_1":
				return buildHalloween02(frause, pMark, Q, levels, mframe, totalframes);
			case "halloween_02_2":
				return buildHalloween02Alt(frause, pMark, Q, levels, mframe, totalframes);
			case "halloween_02_5":
				return buildHalloween025(frause, pMark, Q, levels, mframe, totalframes);

			case "joker_1":
				return warpJoker1(state);
			case "joker_5":
				return warpJoker5(state);
			case "joker_6":
				return jokerTrail(frause, pMark, Q, levels, mframe, totalframes);

			case "xmas_2":
				return warpChristmas_2(state);

			case "54_1":
				return warp54_1(state);
			case "54_3":
				return warp54_3(state);

			case "102_1":
				return warp102_1(pMark, state);
			case "102_2":
				return warp102_2(pMark, state);

			case "141_1":
				return placeBall141(frause, pMark, Q, levels, mframe, totalframes);
			case "141_2":
				return placeStar141(frause, pMark, Q, levels, mframe, totalframes);

			case "146_2":
				return placeBar146(frause, pMark, Q, levels, mframe, totalframes);
			case "146_3":
				return placeBarLeft146(frause, pMark, Q, levels, mframe, totalframes);
			case "146_4":
				return placeBarLow146(frause, pMark, Q, levels, mframe, totalframes);

			case "151_6":
				return buildRibbon151(frause, pMark, Q, levels, mframe, totalframes);
			case "151_8":
				return pushBack151(frause, pMark, Q, levels, mframe, totalframes);

			case "152_1":
				return warp152_1(pMark, state);
			case "152_3":
				return stretchWide152(frause, pMark, Q, levels, mframe, totalframes);

			case "heart_2_4":
				return buildHeart24(frause, pMark, Q, levels, mframe, totalframes);

			// Three crown names share the same one-third-height shift.
			case "crown_1_1":
			case "crown_2_1":
			case "crown_3_1":
				return crownWarp(state);
			case "crown_4_1":
				return crownWarpHalf(state);

			case "devil_1":
				return warpDownLeft_1(state);
			case "devil_3":
				return warpDownLeft_3(state);

			default:
				return null; // caller uses default
		}
	}

	// shift along the face axis by a third of the height
	public float[] crownWarp(ShapeState state) {
		// At angle 0 this moves y down by scaledSize / 3, along the local down axis.
		state.position.x += (state.scaledSize / 3) * Math.sin(-state.angle);
		state.position.y += (state.scaledSize / 3) * Math.cos(-state.angle);
		return stateToQuad(state);
	}

	// shift along the face axis by half the height
	public float[] crownWarpHalf(ShapeState state) {
		state.position.x += (state.scaledSize / 2) * Math.sin(-state.angle);
		state.position.y += (state.scaledSize / 2) * Math.cos(-state.angle);
		return stateToQuad(state);
	}
	
	// compute warp quad for the given frame; shapes without a special warp get the default quad
	public float[] computeQuad(String shapeType,
	                           int frause, float[] pMark, int Q, int levels, int mframe, int totalframes) {
		// buildShapeState runs for every name, including placements that never read the state, so
		// for shapes with parameters its shapeType + frause length history updates each frame
		// anyway.
		ShapeState state = buildShapeState(shapeType, frause, pMark, Q, levels, mframe, totalframes);

		// first, try shape-specific warp dispatch
		float[] vMatrix = dispatch(shapeType, state, frause, pMark, Q, levels, mframe, totalframes);
		if (vMatrix != null) return vMatrix;

		// default warp
		return stateToQuad(state);
	}

}
