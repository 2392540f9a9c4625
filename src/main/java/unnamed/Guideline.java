/*
 * Implements a constraint-layout guideline: a widget with a single anchor, TOP when horizontal and
 * LEFT when vertical. Its position is fixed by one of three modes: an offset from the parent's
 * start edge, an offset from its end edge, or a fraction of the span between them. The setters
 * keep only one mode active. addToSolver turns the active mode into one solver row against the
 * parent's edges, and updateFromSolver then reads the solved anchor value and shapes the widget
 * into a zero-thickness line spanning the parent.
 */
package unnamed;

import android.support.constraint.solver.LinearSystem;
import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;
import android.support.constraint.solver.widgets.Rectangle;
import android.support.constraint.solver.widgets.WidgetContainer;

import java.util.ArrayList;

public class Guideline extends ConstraintWidget {
    /**
     * Each of these three fields uses -1 to mean unset.
     */
    protected float guidePercent = -1.0f;
    protected int guideBegin = -1;
    protected int guideEnd = -1;
    /**
     * Field initializers run before the constructor body, so this anchor already exists when the
     * constructor places it in mAnchors.
     */
    private ConstraintAnchor anchor = super.getAnchor(ConstraintAnchor.Type.TOP);
    private int orientation = HORIZONTAL;
    private boolean inverted = false;
    private int offset = 0;
    private Rectangle helper = new Rectangle();
    private int anchorSize = 8;

    /**
     * The list returned by getAnchors() starts out holding only the default anchor.
     */
    public Guideline() {
        mAnchors.clear();
        mAnchors.add(anchor);
    }

    public void setOrientation(int orientation) {
        // Rebuilds only on a real change, and the list always ends up with the single current
        // anchor. Any value other than VERTICAL takes the same branch as HORIZONTAL.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            mAnchors.clear();
            if (this.orientation == VERTICAL) {
                // super is needed here because this class's getAnchor would return the old stored
                // anchor, since orientation is already VERTICAL, instead of the parent's LEFT
                // anchor.
                this.anchor = super.getAnchor(ConstraintAnchor.Type.LEFT);
            } else {
                this.anchor = super.getAnchor(ConstraintAnchor.Type.TOP);
            }
            mAnchors.add(this.anchor);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        // VERTICAL answers only LEFT/RIGHT and HORIZONTAL only TOP/BOTTOM. Any other type or
        // pairing yields null.
        switch (type) {
            case LEFT:
            case RIGHT:
                if (orientation == VERTICAL) {
                    return this.anchor;
                }
                return null;
            case TOP:
            case BOTTOM:
                if (orientation == HORIZONTAL) {
                    return this.anchor;
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public ArrayList<ConstraintAnchor> getAnchors() {
        return mAnchors;
    }

    public void setGuidePercent(float percent) {
        // Any value above -1 takes effect and clears the other two modes. For example, after
        // setGuideBegin(16), calling setGuidePercent(0.5f) leaves begin at -1 and percent at 0.5,
        // while setGuidePercent(-1f) changes nothing.
        if (percent > -1.0f) {
            guidePercent = percent;
            guideBegin = -1;
            guideEnd = -1;
        }
    }

    public void setGuideBegin(int begin) {
        if (begin > -1) {
            guidePercent = -1.0f;
            guideBegin = begin;
            guideEnd = -1;
        }
    }

    public void setGuideEnd(int end) {
        if (end > -1) {
            guidePercent = -1.0f;
            guideBegin = -1;
            guideEnd = end;
        }
    }

    public float getGuidePercent() {
        return guidePercent;
    }

    public int getGuideBegin() {
        return guideBegin;
    }

    public int getGuideEnd() {
        return guideEnd;
    }

    // Constrains the guideline's anchor relative to the parent's edges.
    @Override
    public void addToSolver(LinearSystem solver, int i) {
        WidgetContainer container = (WidgetContainer) getParent();
        if (container == null) {
            return;
        }
        ConstraintAnchor begin = container.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor end = container.getAnchor(ConstraintAnchor.Type.RIGHT);
        if (orientation == HORIZONTAL) {
            begin = container.getAnchor(ConstraintAnchor.Type.TOP);
            end = container.getAnchor(ConstraintAnchor.Type.BOTTOM);
        }
        // Modes are checked in the order begin, end, percent. When none is set, no row is added
        // and the anchor stays unconstrained. For the end mode the offset is passed negated
        // (guideEnd 20 becomes -20) because it is measured back from the end edge.
        if (guideBegin != -1) {
            solver.addConstraint(LinearSystem.createRowEquals(solver, solver.createObjectVariable(this.anchor), solver.createObjectVariable(begin), guideBegin, false));
        } else if (guideEnd != -1) {
            solver.addConstraint(LinearSystem.createRowEquals(solver, solver.createObjectVariable(this.anchor), solver.createObjectVariable(end), -guideEnd, false));
        } else if (guidePercent != -1.0f) {
            solver.addConstraint(LinearSystem.createRowDimensionPercent(solver, solver.createObjectVariable(this.anchor), solver.createObjectVariable(begin), solver.createObjectVariable(end), guidePercent, inverted));
        }
    }

    // Applies the solved anchor position to the widget's bounds.
    @Override
    public void updateFromSolver(LinearSystem solver, int i) {
        // The solved position is read only when getParent() returns non-null.
        if (getParent() != null) {
            int position = solver.getObjectVariableValue(anchor);
            // Any orientation other than VERTICAL falls through to the horizontal layout below.
            if (orientation == VERTICAL) {
                setX(position);
                setY(0);
                setHeight(getParent().getHeight());
                setWidth(0);
                return;
            }
            setX(0);
            setY(position);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }
}
