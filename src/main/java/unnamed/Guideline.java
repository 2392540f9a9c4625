package unnamed;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Exactly one of guidePercent, guideBegin or guideEnd is in effect at a time; -1 marks a mode as
 * unset.
 */
public class Guideline extends ConstraintWidget {
    protected float guidePercent = -1.0f;
    protected int guideBegin = -1;
    protected int guideEnd = -1;
    private ConstraintAnchor anchor = j;
    private int orientation = 0;
    private boolean inverted = false;
    private int offset = 0;
    private GuideHelper helper = new GuideHelper();
    private int anchorSize = 8;

    /**
     * The list returned by y() starts out holding only the default anchor.
     */
    public Guideline() {
        q.clear();
        q.add(anchor);
    }

    public void setOrientation(int orientation) {
        // Rebuilds only on a real change, and the list always ends up with the single current
        // anchor. Any value other than 1 takes the same branch as 0.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            q.clear();
            if (this.orientation == 1) {
                this.anchor = i;
            } else {
                this.anchor = j;
            }
            q.add(this.anchor);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public ConstraintAnchor a(ConstraintAnchor.Type type) {
        // Orientation 1 answers only LEFT/RIGHT and orientation 0 only TOP/BOTTOM. Any other type
        // or pairing yields null.
        switch (type) {
            case LEFT:
            case RIGHT:
                if (orientation == 1) {
                    return this.anchor;
                }
                return null;
            case TOP:
            case BOTTOM:
                if (orientation == 0) {
                    return this.anchor;
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public ArrayList<ConstraintAnchor> y() {
        return q;
    }

    public void setGuidePercent(float percent) {
        // Values of -1 or below are ignored and the current mode is kept. Accepting one clears the
        // other two modes.
        if (percent > -1.0f) {
            guidePercent = percent;
            guideBegin = -1;
            guideEnd = -1;
        }
    }

    public void setGuideBegin(int begin) {
        // A negative begin is ignored; 0 is accepted and pins the guide to the start edge.
        if (begin > -1) {
            guidePercent = -1.0f;
            guideBegin = begin;
            guideEnd = -1;
        }
    }

    public void setGuideEnd(int end) {
        // A negative end is ignored; 0 is accepted and pins the guide to the end edge.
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
    public void a(LinearSolver solver, int i) {
        // Without a container nothing is constrained.
        WidgetContainer container = (WidgetContainer) c();
        if (container == null) {
            return;
        }
        ConstraintAnchor begin = container.a(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor end = container.a(ConstraintAnchor.Type.RIGHT);
        if (orientation == 0) {
            begin = container.a(ConstraintAnchor.Type.TOP);
            end = container.a(ConstraintAnchor.Type.BOTTOM);
        }
        // Precedence is begin, then end, then percent. If none is set, no row is added.
        if (guideBegin != -1) {
            solver.addConstraint(LinearSolver.createOffsetRow(solver, solver.createVariable(this.anchor), solver.createVariable(begin), guideBegin, false));
        } else if (guideEnd != -1) {
            // The offset is negated so the guide sits inside the end edge. For example, guideEnd
            // 20 places it 20 before the end anchor.
            solver.addConstraint(LinearSolver.createOffsetRow(solver, solver.createVariable(this.anchor), solver.createVariable(end), -guideEnd, false));
        } else if (guidePercent != -1.0f) {
            solver.addConstraint(LinearSolver.createPercentRow(solver, solver.createVariable(this.anchor), solver.createVariable(begin), solver.createVariable(end), guidePercent, inverted));
        }
    }

    // Applies the solved anchor position to the widget's bounds.
    @Override
    public void b(LinearSolver solver, int i) {
        // The solved position is read only when c() returns non-null.
        if (c() != null) {
            int position = solver.getValue(anchor);
            if (orientation == 1) {
                b(position);
                c(0);
                e(c().l());
                d(0);
                return;
            }
            b(0);
            c(position);
            d(c().h());
            e(0);
        }
    }
}
