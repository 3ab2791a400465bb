/*
 * Binds BaseError, adding no members, to the xUtils database table pulsator_error.
 */
package com.ixralin.obbetia.nankin.entity;

import org.xutils.db.annotation.Table;

@Table(name = "pulsator_error")
public class PulsatorError extends BaseError {

}
