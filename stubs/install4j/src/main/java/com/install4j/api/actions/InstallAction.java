/*
 * Stand-in for the install4j runtime, which no registry here serves: only what the project's
 * install4j scripts use.
 */
package com.install4j.api.actions;

public interface InstallAction {
}
