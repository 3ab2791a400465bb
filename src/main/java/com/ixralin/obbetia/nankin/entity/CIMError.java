/*
 * Binds BaseError, adding no members, to the xUtils database table cim_error.
 */
package com.ixralin.obbetia.nankin.entity;

import org.xutils.db.annotation.Table;

@Table(name = "cim_error")
public class CIMError extends BaseError {

}
