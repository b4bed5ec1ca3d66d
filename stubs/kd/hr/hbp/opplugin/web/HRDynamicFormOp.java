// Stand-in for the HR base platform's dynamic-form operation plug-in base.
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDynamicFormOp extends AbstractOperationServicePlugIn {
}
