/*
 * Stand-in for uk.co.deanwild.materialshowcaseview's ShowcaseConfig, which no registry reachable
 * here serves: the defaults of a sequence. Each item here carries all its own settings, so the
 * default config holds none.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
}
