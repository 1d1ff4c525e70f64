/*
 * Detail image item lifecycle: readied against a layout, shown or hidden, destroyed.
 */
package jp.drasavia.plus.ui.detail.common;

public interface IDetailImageView {

    public void ready(IDetailLayout layout);

    public void setVisible(boolean isOneToOne);

    public void destroy();
}
