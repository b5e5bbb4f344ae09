/*
 * Declares five constants whose ordinal() values run 0 to 4 in declaration order.
 */
package com.evvitix.yuexin.view;

/**
 * 星域用户枚举类型
 */
public enum PlanteUserState {
	正常,等待审核,通过审核,管理员,超级管理员;
}
