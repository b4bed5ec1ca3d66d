// Stand-in for the attendance base library's licence control modes; only the members the plug-ins call.
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDAPPLYCHECK
}
