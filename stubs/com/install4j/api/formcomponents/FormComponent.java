// Stand-in for the installer host (install4j): a component of an installer form.
package com.install4j.api.formcomponents;

public interface FormComponent {
}
