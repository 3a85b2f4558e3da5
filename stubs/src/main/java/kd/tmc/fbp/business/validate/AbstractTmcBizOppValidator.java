/*
 * Stand-in for the treasury base library (kd.tmc.fbp): the base of the treasury validators.
 */
package kd.tmc.fbp.business.validate;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {
}
