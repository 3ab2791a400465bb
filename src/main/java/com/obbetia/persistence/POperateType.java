/*
 * Names the kinds of store operation passed to PersistenceListener.onOperate.
 */
package com.obbetia.persistence;

public enum POperateType {
    Add, Delete, DeleteAll, Update,AddUpdate,GetList
}
