/*
 * fromName needs the exact constant name, e.g. "Manager" rather than its code 0, and throws
 * IllegalArgumentException otherwise. getCode returns the number given to each constant, 0 to 2.
 */
package com.obbetia.scene;

public enum SceneOperateType {
    Manager(0),Obbetia(1),Orvibo(2);
    private  int code;

    public static SceneOperateType fromName(String name) {
        return Enum.valueOf(SceneOperateType.class, name);
    }

    public static SceneOperateType[] allValues() {
        return (SceneOperateType[]) values().clone();
    }

    SceneOperateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
