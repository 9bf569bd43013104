// Stands in for the host platform: kinds of confirmation.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
