// Stand-in for the installer host (install4j): the environment of an installer form.
package com.install4j.api.formcomponents;

public interface FormEnvironment {
}
