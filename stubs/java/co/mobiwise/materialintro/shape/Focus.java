// Stand-in for MaterialIntroView's Focus: how much of the target the hint spotlight covers.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
