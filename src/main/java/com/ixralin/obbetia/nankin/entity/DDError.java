/*
 * Binds BaseError, adding no members, to the xUtils database table dd_error.
 */
package com.ixralin.obbetia.nankin.entity;

import org.xutils.db.annotation.Table;

@Table(name = "dd_error")
public class DDError extends BaseError {

}
