/*
 * Ranks the lifecycle states of an accelerator manager so that the three query methods can test
 * progress by comparing ranks. Each query holds from its own state upward and stops before
 * DESTROYED at 99. For example, NOT_SET_LAYER at 3 passes isInitSuccess but fails hasSetLayer.
 */
package com.renvivex.easinote.accelerator.base;

public enum StateCode {
    DEFAULT("DEFAULT", 0),
    INIT_FAIL("INIT_FAIL", 1),
    INIT_SUCCESS("INIT_SUCCESS", 2),
    NOT_SET_LAYER("NOT_SET_LAYER", 3),
    HAD_SET_LAYER("HAD_SET_LAYER", 4),
    RENDERABLE("RENDERABLE", 5),
    DESTROYED("DESTROYED", 99);

    private String name;
    private int rank;
    private String msg;

    StateCode(String name, int rank) {
        this.name = name;
        this.rank = rank;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Each enum constant is a single shared instance, so a message set here is seen by every
     * holder of that constant until it is set again.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isInitSuccess() {
        return rank >= INIT_SUCCESS.rank && rank < DESTROYED.rank;
    }

    public boolean hasSetLayer() {
        return rank >= HAD_SET_LAYER.rank && rank < DESTROYED.rank;
    }

    public boolean isRenderable() {
        return rank >= RENDERABLE.rank && rank < DESTROYED.rank;
    }

    @Override
    public String toString() {
        return "StateCode{" +
                "name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", rank=" + rank +
                '}';
    }
}
