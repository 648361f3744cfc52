/*
 * Wraps the list of class definitions, empty by default.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.List;

public class ClassesConfig {
    public List<ClassDefinition> classes = new ArrayList<>();
}
