// Stand-in for MaterialIntroView's FocusGravity: where on the target the hint spotlight sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
