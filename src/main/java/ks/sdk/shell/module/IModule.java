/*
 * The base for plugins loaded by ModuleFactory, carrying a module name.
 */
package ks.sdk.shell.module;

/**
 * ModuleFactory 加载的插件
 */
public interface IModule {
    void setModuleName(String moduleName);

    String getModuleName();
}
