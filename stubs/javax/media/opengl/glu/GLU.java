/*
 * Stand-in for JOGL 1's javax.media.opengl.glu.GLU: just the members the sketch calls,
 * each handed on to JOGL 2's GLU for the current GL2 context.
 */
package javax.media.opengl.glu;

import com.jogamp.opengl.glu.gl2.GLUgl2;

public class GLU {

	public static final int GLU_FILL = GLUgl2.GLU_FILL;
	public static final int GLU_SMOOTH = GLUgl2.GLU_SMOOTH;

	final GLUgl2 glu = new GLUgl2();

	public void gluPerspective(double fovy, double aspect, double near, double far) {
		glu.gluPerspective(fovy, aspect, near, far);
	}

	public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ, double upX, double upY, double upZ) {
		glu.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
	}

	public GLUquadric gluNewQuadric() {
		return new GLUquadric(glu.gluNewQuadric());
	}

	public void gluQuadricDrawStyle(GLUquadric quadric, int drawStyle) {
		glu.gluQuadricDrawStyle(quadric.quadric, drawStyle);
	}

	public void gluQuadricNormals(GLUquadric quadric, int normals) {
		glu.gluQuadricNormals(quadric.quadric, normals);
	}

	public void gluSphere(GLUquadric quadric, double radius, int slices, int stacks) {
		glu.gluSphere(quadric.quadric, radius, slices, stacks);
	}
}
