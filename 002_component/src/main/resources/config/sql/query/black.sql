SELECT terminal, `desc` FROM common_mobile_black
