package com.calvifen.common.notification;

public interface NotificationProvider {

    /**
     * Method called when application has to append some information to the parameter push
     * @return parameters to append to the push url
     */
    String addParametersPush();
}
