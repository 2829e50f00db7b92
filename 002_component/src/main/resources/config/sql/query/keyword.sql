SELECT keyword FROM common_keyword
