/*
 * Supplier whose behaviour is fixed by kind. Kind 0 returns the owner's trackedValue, and any
 * other kind computes focused bounds relative to the owner's focus node.
 */
package app.closure;

public final class FocusRectProvider implements functions.Supplier {

    public final int kind;
    public final FocusPresenter owner;

    public FocusRectProvider(FocusPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return owner.trackedValue;
            default:
                // Yields null unless the node is attached and its view holds focus. A directly
                // focused view gives the node's own rect with null coordinates. Otherwise the
                // owner's focus controller supplies the active focus node, whose rect is measured
                // in this node's coordinates, or null if there is none.
                focus.FocusNode focusOwner = owner.focusNode;
                geometry.Bounds result = null;
                if (((modifier.ModifierNode) focusOwner).node.isAttached) {
                    focus.FocusView view = focusOwner.requireView();
                    if (view.getHasFocus()) {
                        if (view.isFocused()) {
                            result = focusOwner.getFocusRect(null);
                        } else {
                            helpers.FocusController focused = (helpers.FocusController) ((ownerapi.Owner) nodes.NodeUtils.requireOwner(focusOwner)).getFocusOwner();
                            focus.FocusNode focusNode = focused.getActiveFocusNode();
                            if (focusNode != null) {
                                result = focusNode.getFocusRect(nodes.NodeUtils.requireCoordinates(focusOwner));
                            }
                        }
                    }
                }
                return result;
        }
    }
}
