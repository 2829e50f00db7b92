SELECT terminal, type FROM common_mobile_switch
