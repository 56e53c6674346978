/*
 * Stand-in for the install4j runtime, which no registry here serves: only what the project's
 * install4j scripts use.
 */
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/**
 * Base of the scripts the installer compiles; ScriptHost calls evaluate.
 */
public abstract class Script implements Serializable {
	private static final long serialVersionUID = 1L;

	protected abstract Object evaluate(Object[] args) throws Exception;
}
