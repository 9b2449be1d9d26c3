// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public abstract class Object3D {

    private int userID;

    Object3D() {
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** Searches this object, then (for a Group) its children, depth first. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        if (this instanceof Group) {
            Group group = (Group) this;
            for (int i = 0; i < group.children.size(); i++) {
                Object3D found = ((Node) group.children.get(i)).find(userID);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Keyframe animation is not evaluated. */
    public final int animate(int time) {
        return 0;
    }
}
